import java.io.DataInputStream;

public final class FrameSetLoader {

    /**
     * Reads a frame set resource: a short frame count, then per frame a short width, a short
     * height and an int ARGB colour.
     */
    public static FrameSet load(String name) throws Exception {
        DataInputStream stream = FrameLoop.openResource(name);
        int count = stream.readShort();
        int[] widths = new int[count];
        int[] heights = new int[count];
        int[] colors = new int[count];
        for (int i = 0; i < count; i++) {
            widths[i] = stream.readShort();
            heights[i] = stream.readShort();
            colors[i] = stream.readInt();
        }
        stream.close();
        return new FrameSet(widths, heights, colors);
    }
}
