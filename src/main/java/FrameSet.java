import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A set of frames counted from 0. Each frame is a flat ARGB colour of its own size; its image is
 * made at init or at the first draw.
 */
public final class FrameSet {

    public int frameCount;

    private int[] widths;
    private int[] heights;
    private int[] colors;
    private Image[] images;

    public FrameSet(int[] widths, int[] heights, int[] colors) {
        this.widths = widths;
        this.heights = heights;
        this.colors = colors;
        frameCount = widths.length;
    }

    public final int frameWidth(int i) {
        return widths[i];
    }

    public final int frameHeight(int i) {
        return heights[i];
    }

    public final void init() {
        if (images == null) {
            images = new Image[frameCount];
            for (int i = 0; i < frameCount; i++) {
                int[] pixels = new int[widths[i] * heights[i]];
                for (int p = 0; p < pixels.length; p++) {
                    pixels[p] = colors[i];
                }
                images[i] = Image.createRGBImage(pixels, widths[i], heights[i], true);
            }
        }
    }

    /**
     * The anchor's low bits are MIDP's anchor under the 0xFF000000 flag; transform 8192 mirrors the
     * frame.
     */
    public final void drawFrame(Graphics g, int frame, int x, int y, int anchor, int transform) {
        init();
        g.drawRegion(images[frame], 0, 0, widths[frame], heights[frame],
                (transform & 8192) != 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x, y, anchor & 0x3F);
    }
}
