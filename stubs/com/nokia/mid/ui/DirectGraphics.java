package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: draws through the
 * MIDP 2.0 Graphics it wraps.
 */
public final class DirectGraphics {

    /** Turns the image 270 degrees counter-clockwise. */
    public static final int ROTATE_270 = 270;

    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        // 270 degrees counter-clockwise is MIDP's 90 degrees clockwise.
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(),
                manipulation == ROTATE_270 ? Sprite.TRANS_ROT90 : Sprite.TRANS_NONE, x, y, anchor);
    }
}
