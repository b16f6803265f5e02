/*
 * Holds layered animations. Each frame of each sequence stores, for every frame set (layer), a
 * one-based frame entry and an x and y offset. The constructor reads these tables from a .anm
 * stream; if that throws for any reason, it builds them from a single .is frame set instead.
 * frameWidth and frameHeight merge the per-layer extents into one box, and drawSequence draws each
 * layer through FrameSet.drawFrame. An entry of zero marks an empty layer, and the signs of
 * entries and sequence numbers change how frames are placed and drawn.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class Animation extends Sprite {

    /**
     * Indexed [sequence][frame][layer]. offsetX and offsetY have the same shape, and both loaders
     * rebuild all three tables together.
     */
    public short frames [][][];

    private short offsetX [][][];

    private short offsetY [][][];

    private FrameSet frameSets [];

    /**
     * Set only by loadFrameSet. While it is false, drawSequence skips layers whose entry is zero.
     */
    private boolean showAll;

    public boolean flipH, flipV;

    public Animation(String animName) throws Exception {
        reset();
        // Any exception while opening or reading the .anm data, including a missing stream, falls
        // back to the .is frame set of the same name. An exception from that fallback leaves the
        // constructor.
        try {
            readData(FrameLoop.openStream(animName + ".anm"));
        } catch (Exception e) {
            loadFrameSet(animName);
        }

        // Sprite.overlaps tests anchor bits under masks that include 0xFF000000, so the top byte
        // must be set. BOTTOM and HCENTER match none of its tested bits, which leaves its default
        // box: centred, with the bottom at posY.
        anchor = 0xFF000000 | Graphics.BOTTOM | Graphics.HCENTER;
    }

    /**
     * Builds one sequence per frame of the set, each holding a single frame with entry i + 1 and
     * zero offsets. showAll makes drawSequence draw even zero entries.
     */
    public final void loadFrameSet(String frameSetName) throws Exception {
        showAll = true;
        frameSets = new FrameSet[1];
        frameSets[0] = FrameSetLoader.load(frameSetName + ".is");

        // Set frames

        int totalFrames;
        totalFrames = frameSets[0].frameCount;
        frames = new short[totalFrames][][];
        offsetX = new short[totalFrames][][];
        offsetY = new short[totalFrames][][];
        for (int i = 0; i < totalFrames; i++) {
            frames[i] = new short[1][];
            offsetX[i] = new short[1][];
            offsetY[i] = new short[1][];
            for (int j = 0; j < 1; j++) {
                frames[i][j] = new short[frameSets.length];
                offsetX[i][j] = new short[frameSets.length];
                offsetY[i][j] = new short[frameSets.length];
                for (int k = 0; k < frameSets.length; k++) {
                    // Frame i of the set is stored as i + 1, because zero means an empty layer.
                    // drawSequence subtracts the one again.
                    frames[i][j][k] = (short) (i + 1);
                    offsetX[i][j][k] = 0;
                    offsetY[i][j][k] = 0;
                }
            }
        }
    }

    /**
     * Stream layout: one ignored byte, then a short layer count with a UTF frame-set name per
     * layer, then a short sequence count. Each sequence has a short frame count, and each frame
     * has three shorts per layer, in layer order: entry, x offset, y offset. The stream is closed
     * only after a complete read.
     */
    public final void readData(DataInputStream dis) throws Exception {
        dis.readByte();

        // set frame sets

        frameSets = new FrameSet[dis.readShort()];
        String frameSetName;
        for (int i = 0; i < frameSets.length; i++) {
            frameSetName = dis.readUTF();
            frameSets[i] = FrameSetLoader.load(frameSetName);
            frameSets[i].init();
        }

        // set frames

        int totalAnimations;
        int totalFrames;
        totalAnimations = dis.readShort();
        frames = new short[totalAnimations][][];
        offsetX = new short[totalAnimations][][];
        offsetY = new short[totalAnimations][][];
        for (int i = 0; i < totalAnimations; i++) {
            totalFrames = dis.readShort();
            frames[i] = new short[totalFrames][];
            offsetX[i] = new short[totalFrames][];
            offsetY[i] = new short[totalFrames][];
            for (int j = 0; j < totalFrames; j++) {
                frames[i][j] = new short[frameSets.length];
                offsetX[i][j] = new short[frameSets.length];
                offsetY[i][j] = new short[frameSets.length];
                for (int k = 0; k < frameSets.length; k++) {
                    frames[i][j][k] = dis.readShort();
                    offsetX[i][j][k] = dis.readShort();
                    offsetY[i][j][k] = dis.readShort();
                }
            }
        }
        dis.close();
    }

    /**
     * Passes true for both flip flags.
     */
    public final void setSequence(int sequence) {
        setSequenceFlipped(sequence, true, true);
    }

    /**
     * The vertical flag comes before the horizontal one. Selecting a sequence restarts it at frame
     * 0 and clears finished.
     */
    public final void setSequenceFlipped(int sequence, boolean flipVertical, boolean flipHorizontal) {
        this.sequence = sequence;
        frame = 0;
        flipH = flipHorizontal;
        flipV = flipVertical;
        finished = false;
    }

    public final int getWidth() {
        return frameWidth(sequence, frame);
    }

    public final int getHeight() {
        return frameHeight(sequence, frame);
    }

    /**
     * Returns the width of the union of the layers for sequence j (its sign is ignored) and frame
     * k. The first non-empty layer sets left and right to its offset minus and plus half its frame
     * width. Layers from index 1 on can widen that span, with one extra pixel on each side. A
     * negative entry adds only its offset point. Example: a layer 0 frame 20 wide at offset 0
     * spans -10..10, and a layer 1 frame 8 wide at offset 5 spans 0..10, so the result is 20. With
     * no non-empty layer the result is 0.
     */
    public final int frameWidth(int j, int k) {
        short tmpFrames[];
        int left, right;
        int tmpFrame = 0;

        j = Math.abs(j);
        tmpFrames = frames[j][k];
        left = 0;
        right = 0;

        for (int i = 0; i < tmpFrames.length; i++) {
            if ((tmpFrame = Math.abs(tmpFrames[i]) - 1) < 0) {
                continue;
            }

            left = (tmpFrames[i] > 0
                    ? (offsetX[j][k][i] - (frameSets[i].frameWidth(tmpFrame) / 2))
                    : offsetX[j][k][i]);
            right = (tmpFrames[i] > 0
                    ? (offsetX[j][k][i] + (frameSets[i].frameWidth(tmpFrame) / 2))
                    : offsetX[j][k][i]);
            break;
        }

        for (int i = 1; i < frameSets.length; i++) {
            if ((tmpFrame = Math.abs(tmpFrames[i]) - 1) < 0) {
                continue;
            }

            int layerLeft = (tmpFrames[i] > 0
                    ? ((offsetX[j][k][i] - (frameSets[i].frameWidth(Math.abs(tmpFrame)) / 2)) - 1)
                    : offsetX[j][k][i]);
            int layerRight = (tmpFrames[i] > 0
                    ? ((offsetX[j][k][i] + (frameSets[i].frameWidth(Math.abs(tmpFrame)) / 2)) + 1)
                    : offsetX[j][k][i]);
            if (layerLeft < left) {
                left = layerLeft;
            }
            if (layerRight > right) {
                right = layerRight;
            }
        }

        return right - left;
    }

    /**
     * Returns the height of the union of the layers. Each frame reaches upward from its y offset,
     * because it is drawn bottom-anchored. Layer 0 sets the first top and bottom. Every later
     * layer, empty ones included, can stretch them; an empty or negative entry counts as the
     * single point offsetY. Example: a height 30 frame at offset 0 spans -30..0, and a height 10
     * frame at offset 5 spans -5..5, giving 35.
     */
    public final int frameHeight(int i, int j) {
        short tmpFrames[];
        int tmpFrame = 0;
        int top;
        int bottom;

        i = Math.abs(i);
        j = Math.abs(j);
        tmpFrames = frames[i][j];
        top = 0;
        bottom = 0;

        for (int k = 0; k < tmpFrames.length; k++) {
            if ((tmpFrame = Math.abs(tmpFrames[k])) < 0) {
                continue;
            }

            top = (tmpFrames[k] > 0
                    ? (-frameSets[k].frameHeight(Math.abs(tmpFrames[k] - 1))
                    + offsetY[i][j][k])
                    : offsetY[i][j][k]);
            bottom = offsetY[i][j][k];
            break;
        }

        for (int k = 1; k < frameSets.length; k++) {
            int layerTop = (tmpFrames[k] > 0
                    ? (-frameSets[k].frameHeight(Math.abs(tmpFrames[k]) - 1)
                    + offsetY[i][j][k])
                    : offsetY[i][j][k]);
            int layerBottom = (offsetY[i][j][k]);
            if (layerTop < top) {
                top = layerTop;
            }
            if (layerBottom > bottom) {
                bottom = layerBottom;
            }
        }

        return (bottom - top);
    }

    public final int getOffsetX(int frameSetIndex) {
        return offsetXAt(sequence, frame, frameSetIndex);
    }

    /**
     * Unlike the size methods, this uses the indexes as given, so a negative sequence number must
     * be passed as its absolute value.
     */
    public final int offsetXAt(int sequence, int frame, int frameSetIndex) {
        return offsetX[sequence][frame][frameSetIndex];
    }

    public final int getOffsetY(int frameSetIndex) {
        return offsetYAt(sequence, frame, frameSetIndex);
    }

    public final int offsetYAt(int sequence, int frame, int frameSetIndex) {
        return offsetY[sequence][frame][frameSetIndex];
    }

    /**
     * A negative sequence number reports the same length as its positive form.
     */
    public final int getSequenceLength(int sequence) {
        return frames[Math.abs(sequence)].length;
    }

    /**
     * Draws each layer of the frame at x, y, shifted by the layer's offsets and anchored at bottom
     * centre. A negative sequence number reuses the same tables with every entry's sign reversed.
     */
    public final void drawSequence(Graphics g, int sequence, int frame, int x, int y, boolean transform) {
        int index = Math.abs(sequence);
        // The catch is outside the layer loop, so an exception also stops drawing the remaining
        // layers of this frame.
        try {
            short animFrames[] = frames[index][frame];
            short animOffsetX[] = offsetX[index][frame];
            short animOffsetY[] = offsetY[index][frame];

            for (int i = 0; i < frameSets.length; i++) {
                int j = animFrames[i];
                // Without showAll, an empty layer is skipped. With showAll, its zero entry reaches
                // drawFrame as index -1.
                if ((!showAll && j != 0)
                        || showAll) {
                    j = (sequence < 0
                            ? -j : j);

                    short curX = animOffsetX[i];
                    short curY = animOffsetY[i];
                    int negative = (j < 0 ? 1 : 0);
                    j = Math.abs(j);

                    // transform reverses the x offset, and a frame of even width moves one pixel
                    // right. The last argument is 8192 when exactly one of "negative entry" and
                    // "transform" holds, and 0 otherwise.
                    frameSets[i].drawFrame(g, j - 1,
                            (x + (!transform ? curX : -curX)
                                    + (frameSets[i].frameWidth((j - 1)) % 2 == 0 ? 1 : 0)),
                            (y + (curY)),
                            0xFF000000 | Graphics.BOTTOM | Graphics.HCENTER,
                            (negative != 0 && !transform
                                    || transform && negative == 0 ? 8192 : 0));

                }
            }
        } catch (Exception e) {
            // a frame that cannot be drawn is skipped
        }
    }

    public final void draw(Graphics g, int i,
            int x, int y, boolean transform) throws Exception {
        drawSequence(g, sequence, i, x, y, transform);
    }
}
