/*
 * Static screen routines that share state through public fields. showMessage, resetState and
 * showTitle set the text fields and request a repaint; drawMessage renders that text. fadeOut and
 * fadeIn block while stepping fadeLevel and fadeState, which drawFade reads to cover the buffer
 * with a grid. The remaining members are array insertion helpers, colour shading, gradient and
 * styled box drawing, and a segment intersection in fixed point with 16 fractional bits.
 */
import javax.microedition.lcdui.Graphics;

public final class ScreenFx {

    public static String titleText = null;

    public static String messageText = null;

    /**
     * Set by showTitle and cleared by drawMessage after the text is drawn.
     */
    public static boolean textShown;

    public static int loadTotal;

    public static int fadeColor;

    /**
     * fadeLevel runs from 0 to 3 and is the line thickness of the fade grid. loadCount only grows:
     * one step per showMessage or resetState call.
     */
    public static int fadeLevel, loadCount;

    /**
     * Slot indexes that intersectSegments uses to copy a result. As initialised, x goes to slot 0
     * and y to slot 1.
     */
    public static byte firstIndex = 0;

    public static byte secondIndex = 1;

    /**
     * 0 means no fade is drawn, 1 is set during fadeOut, and 2 during fadeIn.
     */
    public static int fadeState;

    public static boolean fadeDone;

    /**
     * After storing the text, bumps loadCount, requests a repaint, yields through
     * FrameLoop.sleep(0) and calls System.gc().
     */
    public static void showMessage(String text) {
        messageText = text;
        loadCount++;
        MainCanvas.repaintScreen();
        FrameLoop.sleep(0L);
        System.gc();
    }

    public static void resetState() {
        loadCount++;
        MainCanvas.repaintScreen();
        FrameLoop.sleep(0L);
        System.gc();
    }

    /**
     * Returns a copy one element longer with value at index. Elements before index keep their
     * place and the rest move up one. index may run from 0 to strings.length; any other value
     * throws. Example: [a, b] with index 1 and x gives [a, x, b].
     */
    private static String[] shiftStrings(String[] strings, int index, String value) {
        int copyIndex = 0;
        String[] newStrings = new String[strings.length + 1];
        for (int i = 0; i < strings.length; i++) {
            copyIndex = i < index
                    ? i : i + 1;
            newStrings[copyIndex] = strings[i];
        }
        newStrings[index] = value;
        return newStrings;
    }

    /**
     * Same insertion as shiftStrings, for an int array.
     */
    private static int[] shiftInts(int[] source, int index, int value) {
        int copyIndex = 0;
        int[] newInts = new int[source.length + 1];
        for (int i = 0; i < source.length; i++) {
            copyIndex = i < index
                    ? i : i + 1;
            newInts[copyIndex] = source[i];
        }
        newInts[index] = value;
        return newInts;
    }

    public static AnimatedSprite[] insertElement(AnimatedSprite[] source, int index, AnimatedSprite value) {
        int copyIndex = 0;
        AnimatedSprite[] newSprites = new AnimatedSprite[source.length + 1];
        for (int i = 0; i < source.length; i++) {
            copyIndex = i < index
                    ? i : i + 1;
            newSprites[copyIndex] = source[i];
        }
        newSprites[index] = value;
        return newSprites;
    }

    /**
     * Every preallocated row of length value.length is replaced by a source row or by value, so
     * rows keep their own lengths.
     */
    public static int[][] insertRow(int[][] source, int index, int[] value) {
        int copyIndex = 0;
        int[][] newRows = new int[source.length + 1][value.length];
        for (int i = 0; i < source.length; i++) {
            copyIndex = i < index
                    ? i : i + 1;
            newRows[copyIndex] = source[i];
        }
        newRows[index] = value;
        return newRows;
    }

    /**
     * Clamps level + delta to 0..255.
     */
    private static int clampChannel(int level, int delta) {
        return (level + delta) > 255 ? 255
                : ((level + delta) < 0 ? 0 : (level + delta));
    }

    /**
     * Adds delta to each RGB channel separately and clamps each one; the alpha byte is dropped.
     * Example: 0x80F0FF with delta 16 gives 0x90FFFF.
     */
    public static int shiftColor(int color, int delta) {
        return clampChannel((color >> 0x10) & 0xff, delta) << 0x10
                | clampChannel((color >> 0x08) & 0xff, delta) << 0x08
                | clampChannel((color >> 0x00) & 0xff, delta);
    }

    public static void fillScreen(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, MainCanvas.bufferWidth, MainCanvas.bufferHeight);
    }

    /**
     * The top half fades from color1 to color2 and the bottom half back to color1, each with
     * segments / 2 bands. segments must be at least 2, or toFixedRatio divides by zero. Each half
     * gets h / 2 rows.
     */
    public static void fillGradient(Graphics g, int x, int y, int w, int h, int segments, int color1, int color2) {
        y = y < 0 ? 0 : y;
        h = h < 0 ? 0 : h;
        h = (y + h) > MainCanvas.bufferHeight ? (MainCanvas.bufferHeight - y)
                : h;

        drawGradientBands(g, x, y, w, h / 2, segments / 2, color1, color2);
        drawGradientBands(g, x, y + (h / 2), w, h / 2, segments / 2, color2, color1);
    }

    /**
     * Works in fixed point with 16 fractional bits. Each channel steps by (end - start) / segments
     * per band. Band heights are cut to whole rows, and the last of the segments + 1 passes fills
     * the remaining rows. Example: h 50 with 4 segments gives a band height of 819200, which is 12
     * rows. Bands start at 0, 12, 24 and 36, and the final band, 2 rows high, starts at 48.
     */
    private static void drawGradientBands(Graphics g, int x, int y, int w, int h, int segments, int startColor, int endColor) {
        // Resets the clip to the whole buffer, undoing any clip set earlier.
        g.setClip(0, 0, MainCanvas.bufferWidth, MainCanvas.bufferHeight);

        y = y < 0 ? 0 : y;
        h = h < 0 ? 0 : h;
        h = (y + h) > MainCanvas.bufferHeight ? (MainCanvas.bufferHeight - y)
                : h;

        // Determine color values
        int red1 = (startColor) >> 0x10 & 0xff;
        int green1 = (startColor) >> 0x08 & 0xff;
        int blue1 = (startColor) >> 0x00 & 0xff;
        int red2 = (endColor) >> 0x10 & 0xff;
        int green2 = (endColor) >> 0x08 & 0xff;
        int blue2 = (endColor) >> 0x00 & 0xff;

        int shiftR = 0;
        int shiftG = 0;
        int shiftB = 0;

        int shiftValueR = toFixedRatio((red2 - red1), segments);
        int shiftValueG = toFixedRatio((green2 - green1), segments);
        int shiftValueB = toFixedRatio((blue2 - blue1), segments);

        int yPos = 0;
        int bandHeight = toFixedRatio(h, segments);

        for (int i = 0; i <= segments; i++) {
            g.setColor(clampChannel(red1, (shiftR >> 0x10)),
                    clampChannel(green1, (shiftG >> 0x10)),
                    clampChannel(blue1, (shiftB >> 0x10)));
            if (i < segments) {
                g.fillRect(x, y + yPos, w, bandHeight >> 0x10);
            } else {
                g.fillRect(x, y + yPos, w, h - yPos);
            }
            yPos += (bandHeight >> 0x10);
            shiftR += shiftValueR;
            shiftG += shiftValueG;
            shiftB += shiftValueB;
        }
    }

    /**
     * patternType selects the fill: 0 horizontal lines, 1 horizontal plus vertical lines, 2
     * diagonals, 3 solid; any other value draws only the optional border. depth spaces the lines
     * and level sets their thickness. With depth 3, a level of 3 covers the region and a level of
     * 0 draws nothing.
     */
    private static void drawPatternRect(Graphics g, int x, int y, int w, int h, int depth, int patternType, int color, int borderColor, int level, boolean useBorder) {
        g.setColor(color);

        if (patternType == 0) {
            for (int ay = 0; ay < h; ay += depth) {
                g.fillRect(x, y + ay, x + w, level);
            }
        } else if (patternType == 1) {
            for (int ax = 0; ax < h; ax += depth) {
                g.fillRect(x, y + ax, x + w, level);
            }
            for (int ay = 0; ay < w; ay += depth) {
                g.fillRect(x + ay, y, level, y + h);
            }
        } else if (patternType == 2) {
            // The diagonals are clipped to the region, then the clip is reset to the whole buffer.
            g.setClip(x, y, w, h);
            for (int ax = 0; ax < (w + h); ax += depth) {
                g.drawLine(x, y + ax, x + ax, y);
            }
            g.setClip(0, 0, MainCanvas.bufferWidth, MainCanvas.bufferHeight);
        } else if (patternType == 3) {
            g.fillRect(x, y, w, h);
        }

        if (useBorder) {
            g.setColor(borderColor);
            g.drawRect(x - 1, y - 1, w, h);
        }

        g.setStrokeStyle(Graphics.SOLID);
    }

    /**
     * Slot layout read by drawStyledBox: 0 to 3 are position and size, 4 outline, 5 base, 6
     * highlight, 7 shadow, 8 accent, 9 accent shadow, 10 accent highlight.
     */
    private static int[] createStyle(int x, int y, int w, int h, int borderColor, int baseColor, int highlightColor, int shadowColor, int accentColor, int accentShadow, int accentHighlight) {
        int uiColors[] = new int[11];

        uiColors[0] = x;
        uiColors[1] = y;
        uiColors[2] = w;
        uiColors[3] = h;
        uiColors[4] = borderColor;
        uiColors[5] = baseColor;
        uiColors[6] = highlightColor;
        uiColors[7] = shadowColor;
        uiColors[8] = accentColor;
        uiColors[9] = accentShadow;
        uiColors[10] = accentHighlight;
        return uiColors;
    }

    /**
     * The outline is the base darkened by 4 * brightness. Highlight and shadow are the base
     * shifted by +2 * brightness and -2 * brightness. The borderColor argument and its shades fill
     * the accent slots. Example: with brightness 10, each outline channel is 40 below the base's.
     */
    public static int[] buildBoxStyle(int x, int y, int w, int h, int baseColor, int borderColor, int brightness) {
        return createStyle(x, y, w, h,
                shiftColor(baseColor, -4 * brightness),
                baseColor,
                shiftColor(baseColor, 2 * brightness),
                shiftColor(baseColor, -2 * brightness),
                borderColor,
                shiftColor(borderColor, -2 * brightness),
                shiftColor(borderColor, 2 * brightness));
    }

    private static void startFadeIn() {
        fadeDone = false;
        fadeLevel = 0;
    }

    private static void startFadeOut() {
        fadeDone = false;
        fadeLevel = 3;
    }

    /**
     * Blocks until finished. Each pass calls Activity.tick(), lowers fadeLevel by one and calls
     * FrameLoop.sleep(100). From 3 it takes three passes to reach 0 and a fourth to set fadeDone;
     * fadeState then returns to 0 and drawFade stops drawing.
     */
    public static void fadeOut(Activity ctrl, int color) {
        fadeColor = color;
        ScreenFx.startFadeOut();
        fadeState = 1;
        do {
            Activity.tick();
            if (fadeLevel > 0) {
                fadeDone = false;
                fadeLevel--;
            } else {
                fadeDone = true;
            }
            FrameLoop.sleep(100L);
        } while (!fadeDone);
        if (fadeDone) {
            fadeState = 0;
        }
    }

    /**
     * Same loop as fadeOut in the other direction: fadeLevel climbs from 0 to 3 until the grid
     * covers the buffer, then fadeState returns to 0 and the grid is no longer drawn.
     */
    public static void fadeIn(Activity ctrl, int color) {
        fadeColor = color;
        ScreenFx.startFadeIn();
        fadeState = 2;
        do {
            Activity.tick();
            if (fadeLevel < 3) {
                fadeDone = false;
                fadeLevel++;
            } else {
                fadeDone = true;
            }
            FrameLoop.sleep(100L);
        } while (!fadeDone);

        if (fadeDone) {
            fadeState = 0;
        }
    }

    /**
     * Both fade states draw the same grid. Only fadeLevel, the line thickness, changes as the
     * fades step it.
     */
    public static void drawFade(Graphics g) {
        if (fadeState == 0) {
            return;
        }

        if (fadeState == 1) {
            drawPatternRect(g,
                    0, 0, MainCanvas.bufferWidth, MainCanvas.bufferHeight,
                    3, 1, fadeColor, 0, fadeLevel, false);
        } else if (fadeState == 2) {
            drawPatternRect(g,
                    0, 0, MainCanvas.bufferWidth, MainCanvas.bufferHeight,
                    3, 1, fadeColor, 0, fadeLevel, false);
        }
    }

    /**
     * Sets the text and requests a repaint, then blocks in FrameLoop.sleep for duration.
     */
    public static void showTitle(String title, String message, int duration) {
        textShown = true;
        titleText = title;
        messageText = message;
        MainCanvas.repaintScreen();
        FrameLoop.sleep(duration);
    }

    public static void drawMessage(Graphics g) {
        g.setColor(0, 0, 100);
        g.fillRect(0, 0, MainCanvas.bufferWidth, MainCanvas.bufferHeight);

        if (titleText != null) {
            g.setColor(0, 255, 255);
            // Text ends at the right edge. The title sits at a quarter of the height and the
            // message at three quarters.
            g.drawString(titleText,
                    MainCanvas.bufferWidth, MainCanvas.halfBufferHeight / 2, Graphics.TOP | Graphics.RIGHT);
        }
        if (messageText != null) {
            g.setColor(0, 255, 255);
            g.drawString(messageText,
                    MainCanvas.bufferWidth, MainCanvas.halfBufferHeight
                    + (MainCanvas.halfBufferHeight / 2), Graphics.TOP | Graphics.RIGHT);
        }
        textShown = false;
    }

    /**
     * Zero counts as positive and gives 1.
     */
    public static int sign(int i) {
        return i >= 0 ? 1 : -1;
    }

    /**
     * Returns i / j with 16 fractional bits; a j of 0 throws ArithmeticException. Example:
     * toFixedRatio(50, 4) is 819200, which is 12.5.
     */
    private static int toFixedRatio(int i, int j) {
        return (i << 0x10) / j;
    }

    /**
     * Intersects segment 0-1 with segment m0-m1, with coordinates in fixed point with 16
     * fractional bits. The normal of the m segment gives the signed distance of point 0 and, with
     * the first segment's direction, the denominator. A zero denominator returns null. The hit
     * must lie inside both bounding boxes widened by 0x3333, or null is returned. Example:
     * (0,0)-(0x20000,0) against (0x10000,-0x10000)-(0x10000,0x10000) gives t 0x8000 and the point
     * (0x10000, 0).
     */
    private static int[] computeIntersection(int x0, int y0, int x1, int y1, int mx0, int my0, int mx1, int my1) {
        long dx = x1 - x0;
        long dy = y1 - y0;
        long mdx = mx1 - mx0;
        long normalX = my1 - my0;
        long normalY = -mdx;
        long distance = (normalX * x0) + (normalY * y0) + (-mx0 * normalX - my0 * normalY);
        long denominator = ((normalX * dx) + (normalY * dy)) >> 0x10;
        if (denominator == 0L) {
            return null;
        }

        long t = -(distance / denominator);
        int x = x0 + (int) ((dx * t) >> 0x10);
        int y = y0 + (int) ((dy * t) >> 0x10);

        int minX = Math.min(x0, x1);
        int maxX = Math.max(x0, x1);

        int minY = Math.min(y0, y1);
        int maxY = Math.max(y0, y1);

        int minMX = Math.min(mx0, mx1);
        int maxMX = Math.max(mx0, mx1);
        int minMY = Math.min(my0, my1);
        int maxMY = Math.max(my0, my1);

        if (((x >= (minX - 0x3333)) && (x >= (minMX - 0x3333)))
                && (((x <= (maxX + 0x3333)) && (x <= (maxMX + 0x3333)))
                && ((y >= (minY - 0x3333)) && (y >= (minMY - 0x3333)))
                && ((y <= (maxY + 0x3333)) && (y <= (maxMY + 0x3333))))) {
            return new int[] {x, y};
        }
        return null;
    }

    /**
     * Copies the computeIntersection result into a new array, or returns null when there is no
     * hit.
     */
    public static int[] intersectSegments(int x0, int y0, int x1, int y1, int x2, int y2, int x3, int y3) {
        int results[] = computeIntersection(x0, y0, x1, y1, x2, y2, x3, y3);
        int forcedResults[] = new int[2];
        if (results != null) {
            forcedResults[firstIndex] = results[firstIndex];
            forcedResults[secondIndex] = results[secondIndex];
            return forcedResults;
        }
        return null;
    }

    /**
     * Formats each element with NumberText.format(chars, value), keeping the order.
     */
    public static String[] formatAll(int[] ints, int chars) {
        String[] strings = new String[ints.length];
        for (int i = 0; i < ints.length; i++) {
            strings[i] = NumberText.format(chars, ints[i]);
        }
        return strings;
    }

    public static String[] insertString(String[] strings, int position, String value) {
        return shiftStrings(strings, position, value);
    }

    public static int[] insertInt(int[] ints, int position, int value) {
        return shiftInts(ints, position, value);
    }

    /**
     * Draws a box from a buildBoxStyle array, with an accent bar width / count of the box width.
     * Without border it fills an outline one pixel larger, then the base; with border it only
     * outlines. Box and bar each get a highlight over the upper half and a shadow over the bottom
     * fifth, with corners rounded by the full height. Example: box width 100, width 3 and count 4
     * give a 75-wide bar; count 0 throws.
     */
    public static void drawStyledBox(Graphics g, int[] uiColors, int width, int count, boolean border) {
        int barWidth = ((width * uiColors[2]) / count);
        int arc = uiColors[3];

        if (!border) {
            g.setColor(uiColors[4]);
            g.fillRoundRect(uiColors[0] - 1, uiColors[1] - 1, uiColors[2] + 2, uiColors[3] + 2, arc, arc);
            g.setColor(uiColors[5]);
            g.fillRoundRect(uiColors[0], uiColors[1], uiColors[2], uiColors[3], arc, arc);
        } else {
            g.setColor(uiColors[4]);
            g.drawRect(uiColors[0] - 1, uiColors[1] - 1, uiColors[2] + 2, uiColors[3] + 2);
        }

        g.setColor(uiColors[6]);
        g.fillRoundRect(uiColors[0], uiColors[1], uiColors[2], (uiColors[3] / 2) - 1, arc, arc);

        g.setColor(uiColors[7]);
        g.fillRoundRect(uiColors[0], uiColors[1] + uiColors[3] - (uiColors[3] / 5),
                uiColors[2], uiColors[3] / 5, arc, arc);

        g.setColor(uiColors[8]);
        g.fillRoundRect(uiColors[0], uiColors[1], barWidth, uiColors[3], arc, arc);

        g.setColor(uiColors[9]);
        g.fillRoundRect(uiColors[0], uiColors[1] + uiColors[3] - (uiColors[3] / 5),
                barWidth, uiColors[3]
                / 5, arc, arc);

        g.setColor(uiColors[10]);
        g.fillRoundRect(uiColors[0], uiColors[1], barWidth, (uiColors[3] / 2) - 1, arc, arc);

        // Leaves the colour set to black for later drawing.
        g.setColor(0);
    }
}
