/*
 * Base for drawable objects: holds a position, an anchor, the current sequence and frame, and two
 * flags, and tests whether an anchored box overlaps a rectangle.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Sprite {

    public int posX, posY, anchor;

    public int frame, sequence;

    public boolean finished, dirty;

    /**
     * Leaves finished unchanged.
     */
    public void reset() throws Exception {
        sequence = frame = 0;
        dirty = false;
    }

    /**
     * Places an l by t box by anchor, by default centred on posX with its bottom at posY. Anchor
     * bits count only when the top byte is 0xFF; RIGHT is checked before LEFT and VCENTER before
     * TOP. Touching edges count as overlap. Example: posX 50, posY 100, l 20 and t 30 give 40..60
     * by 70..100, which overlaps a 10 by 10 rectangle at 55, 95.
     */
    public final boolean overlaps(int x, int y, int w, int h, int l, int t) {
        int l1 = posX - (l / 2);
        int r1 = posX + (l / 2);
        int t1 = posY - t;
        int b1 = posY;

        if ((anchor & (0xFF000000 | Graphics.RIGHT)) == (0xFF000000 | Graphics.RIGHT)) {
            l1 = posX - l;
            r1 = posX;
        } else if ((anchor & (0xFF000000 | Graphics.LEFT)) == (0xFF000000 | Graphics.LEFT)) {
            l1 = posX;
            r1 = posX + l;
        }

        if ((anchor & (0xFF000000 | Graphics.VCENTER)) == (0xFF000000 | Graphics.VCENTER)) {
            t1 = posY - (t / 2);
            b1 = posY + (t / 2);
        } else if ((anchor & (0xFF000000 | Graphics.TOP)) == (0xFF000000 | Graphics.TOP)) {
            t1 = posY;
            b1 = posY + t;
        }

        int l2 = x;
        int r2 = x + w;
        int t2 = y;
        int b2 = y + h;
        if (r1 < l2) {
            return false;
        }
        if (r2 < l1) {
            return false;
        }
        if (b1 < t2) {
            return false;
        }
        if (b2 < t1) {
            return false;
        }

        // Also rejects when neither side of the box lies within the rectangle's span and the box
        // does not span it. The next test does the same vertically.
        if (((l1 < l2) || (l1 > r2))
                && ((r1 < l2) || (r1 > r2)) && (l1 > l2 || r1 < r2)) {
            return false;
        }

        if (((t1 < t2) || (t1 > b2))
                && ((b1 < t2) || (b1 > b2)) && (t1 > t2 || b1 < b2)) {
            return false;
        }

        return true;
    }
}
