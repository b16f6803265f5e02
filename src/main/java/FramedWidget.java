/*
 * Draws a bordered frame from the shared menuBorders sprite set, with an optional caption and
 * scrollbar, that grows in and shrinks out, plus soft-key icons from systemButtons. A subclass
 * turns an anchor point into a top-left corner with anchorPosition, then calls layoutAt, which
 * loads sprites and metrics, derives the content box and sets state 2; computeLabelPosition reads
 * that box, so it must run afterwards. animateIn and animateOut set state 1 or 3 and block while
 * repaints run, and paintState picks the frame size from state and elapsed time.
 */
import javax.microedition.lcdui.Graphics;

public abstract class FramedWidget extends Activity
{
    // ---- sprite sets ----

    public static FrameSet menuBorders;
    public static FrameSet systemButtons;

    // ---- state ----

    public int state;

    /**
     * Shared by every frame; paintFrame fills the interior with it, and ListMenu.setColors sets
     * it.
     */
    public static int backgroundColor;

    // ---- border/scrollbar metrics ----

    public int borderLeft;
    public int borderRight;
    public int scrollbarWidth;
    public int borderTop;
    public int borderBottom;
    public int captionGap;

    // ---- caption ----

    public String caption;
    public String captionFont = ResourceNames.FONT_NAMES[0];
    public int captionY;

    // ---- computed dimensions ----

    public int captionHeight;
    public int contentWidth;
    public int contentHeight;
    public int outerWidth;
    public int outerHeight;
    public int originX;
    public int originY;
    public int contentX;
    public int contentY;

    // ---- system button assignments (-1 = none) ----

    public int leftButton = -1;
    public int centerButton = -1;
    public int rightButton = -1;

    // ---- scrollbar ----

    public boolean hasScrollbar;
    public int scrollTotal;
    public int scrollVisible;
    public int scrollPosition;

    // ---- timing ----

    public Stopwatch frameClock = new Stopwatch();
    private Stopwatch elapsedTimer = new Stopwatch();
    private int animDuration;

    // ---- label ----

    public int labelAnchor;
    public int labelX;
    public int labelY;

    // ---- size accumulation ----

    public int widestLine;
    public int listHeight;
    public int labelAlignment;
    public int layoutAnchor;
    public int buttonWidth;

    // ---- resource loading ----

    public static void loadResources() throws Exception
    {
        if (menuBorders == null || systemButtons == null)
        {
            menuBorders = FrameSetLoader.load("menuBorders.is");
            systemButtons = FrameSetLoader.load("systemButtons.is");
        }
    }

    public final void loadMetrics()
    {
        // Sizes come from menuBorders frames as paintFrame draws them: 0 and 1 are the top
        // corners, 2 the bottom-left corner, 8 the caption separator, 9 and 10 the scrollbar track
        // and thumb. Example: a separator 3 high gives captionGap 5.
        borderLeft = menuBorders.frameWidth(0);
        borderRight = menuBorders.frameWidth(1);
        scrollbarWidth = Math.max(menuBorders.frameWidth(9),
                                  menuBorders.frameWidth(10));
        borderTop = menuBorders.frameHeight(0);
        borderBottom = menuBorders.frameHeight(2);
        captionGap = menuBorders.frameHeight(8) + 2;
    }

    private void loadButtonMetrics()
    {
        buttonWidth = systemButtons.frameWidth(0);
    }

    public final int[] anchorPosition(int x, int y, int width, int height)
    {
        // layoutAnchor names which point of the box (x, y) is: 0 top-centre, 2 top-right, 3
        // centre, 4 left-middle, 5 right-middle, 6 bottom-centre, 7 bottom-left, 8 bottom-right,
        // and 1 or any unlisted value top-left. The bottom anchors lift the box a further
        // captionGap when there is a caption. Example: anchor 5 with (240, 160) and a 100 by 60
        // box returns (140, 130).
        switch (layoutAnchor)
        {
            case 0:
                x -= width / 2;
                break;
            case 2:
                x -= width;
                break;
            case 3:
                x -= width / 2;
                y -= height / 2;
                break;
            case 4:
                y -= height / 2;
                break;
            case 5:
                x -= width;
                y -= height / 2;
                break;
            case 6:
                x -= width / 2;
                if (caption != null)
                {
                    y -= height + captionGap;
                    break;
                }
                y -= height;
                break;
            case 7:
                if (caption != null)
                {
                    y -= height + captionGap;
                    break;
                }
                y -= height;
                break;
            case 8:
                x -= width;
                if (caption != null)
                {
                    y -= height + captionGap;
                    break;
                }
                y -= height;
                break;
            default:
                break;
        }

        return new int[] { x, y };
    }

    public final void computeLabelPosition()
    {
        // Places the label at one of nine points of the content box, chosen by labelAlignment with
        // the same numbering as layoutAnchor; an unlisted value keeps this top-centre anchor and
        // leaves labelX and labelY as they were.
        labelAnchor = 0xFF000000 | Graphics.TOP | Graphics.HCENTER;

        switch (labelAlignment)
        {
            case 0:
                labelX = contentX + contentWidth / 2;
                labelY = contentY;
                labelAnchor = 0xFF000000 | Graphics.TOP | Graphics.HCENTER;
                return;
            case 1:
                labelX = contentX;
                labelY = contentY;
                labelAnchor = 0xFF000000 | Graphics.TOP | Graphics.LEFT;
                return;
            case 2:
                labelX = contentX + contentWidth;
                labelY = contentY;
                labelAnchor = 0xFF000000 | Graphics.TOP | Graphics.RIGHT;
                return;
            case 3:
                labelX = contentX + contentWidth / 2;
                labelY = contentY + contentHeight / 2;
                labelAnchor = 0xFF000000 | Graphics.VCENTER | Graphics.HCENTER;
                return;
            case 4:
                labelX = contentX;
                labelY = contentY + contentHeight / 2;
                labelAnchor = 0xFF000000 | Graphics.VCENTER | Graphics.LEFT;
                return;
            case 5:
                labelX = contentX + contentWidth;
                labelY = contentY + contentHeight / 2;
                labelAnchor = 0xFF000000 | Graphics.VCENTER | Graphics.RIGHT;
                return;
            case 6:
                labelX = contentX + contentWidth / 2;
                labelY = contentY + contentHeight;
                labelAnchor = 0xFF000000 | Graphics.BOTTOM | Graphics.HCENTER;
                return;
            case 8:
                labelX = contentX + contentWidth;
                labelY = contentY + contentHeight;
                labelAnchor = 0xFF000000 | Graphics.TOP | Graphics.RIGHT;
                break;
            case 7:
                labelX = contentX;
                labelY = contentY + contentHeight;
                labelAnchor = 0xFF000000 | Graphics.BOTTOM | Graphics.LEFT;
                return;
            default:
                break;
        }
    }

    public final void layoutAt(int x, int y, int totalWidth,
                                int totalHeight)
        throws Exception
    {
        // Sprites and metrics load first because every size below is derived from border frame
        // sizes.
        loadResources();
        loadMetrics();
        loadButtonMetrics();
        outerWidth = totalWidth;
        outerHeight = totalHeight;
        captionHeight = 0;

        if (caption != null)
        {
            TextRenderer.setFont(captionFont);
            captionHeight = TextRenderer.textHeight(caption) + captionGap;
        }

        if (hasScrollbar)
        {
            // The scrollbar is carved out of totalWidth, so contentWidth and the drawn frame both
            // exclude it.
            outerWidth -= scrollbarWidth;
        }

        contentHeight = outerHeight - borderTop
            - borderBottom - captionHeight;
        contentWidth = outerWidth - borderLeft - borderRight;

        // contentHeight was derived from totalHeight just above, so the added offset works out to
        // 0 and the frame's top lands at y. Example: totalHeight 100, borders 8 and 8 and
        // captionHeight 17 give contentHeight 67 and an offset of (100 - 100) / 2.
        setPosition(x, y + (totalHeight
            - (contentHeight + borderTop
            + borderBottom + captionHeight)) / 2);
        state = 2;
    }

    public final void setPosition(int x, int y)
    {
        originX = x;
        contentX = x + borderLeft;
        originY = y;
        contentY = y + borderTop;
        contentX -= menuBorders.frameWidth(4) / 2;

        // captionY keeps the top of the content area for the caption; content then moves below it
        // by captionHeight, which already holds one captionGap, plus another captionGap.
        if (caption != null)
        {
            captionY = contentY;
            contentY += captionHeight + captionGap;
        }
    }

    public final void animateIn()
    {
        // Only a laid-out frame animates; the call blocks until runAnimation ends, then restores
        // state 2 so the frame paints at full size.
        if (state == 2)
        {
            state = 1;
            runAnimation();
            state = 2;
        }
    }

    public final void animateOut()
    {
        if (state == 2)
        {
            state = 3;
            runAnimation();
            state = 2;
        }
    }

    private void runAnimation()
    {
        // Duration scales with frame height relative to half the buffer height, in Stopwatch
        // units. Example: outerHeight 80 with halfBufferHeight 160 gives 100. The do loop repaints
        // at least once even when the duration is 0.
        animDuration = outerHeight * 200 / MainCanvas.halfBufferHeight;
        elapsedTimer.reset();

        do
        {
            // frameClock is reset before each repaint and pause(10) paces the loop; only
            // elapsedTimer decides when the loop ends.
            frameClock.reset();
            tick();
            frameClock.pause(10L);
        }
        while (elapsedTimer.elapsed() < animDuration);
    }

    /**
     * Empty hook; ListMenu.update calls it after its own work.
     */
    public void update() throws Exception
    {
    }

    public final void paintState(Graphics g) throws Exception
    {
        switch (state)
        {
            case 1:
                // Height grows with elapsed time, capped at the duration. Example: outerHeight 80,
                // duration 100 and elapsed 50 paint a frame 40 high.
                int tIn = Math.min(elapsedTimer.elapsed(), animDuration);
                paintFrame(g, outerWidth, outerHeight * tIn / animDuration);
                return;

            case 2:
                paintFrame(g, outerWidth, outerHeight);
                break;

            case 3:
                // Elapsed time is doubled, so the frame shrinks to zero height at half the
                // duration; after that the height goes negative and paintFrame draws nothing.
                // Example: outerHeight 80, duration 100 and elapsed 25 paint a frame 40 high.
                int tOut = 2 * Math.min(elapsedTimer.elapsed(), animDuration);
                paintFrame(g, outerWidth,
                    outerHeight - outerHeight * tOut / animDuration);
                return;

            default:
                break;
        }
    }

    private void paintFrame(Graphics g, int width, int height)
        throws Exception
    {
        // growthX and growthY are the interior span between the border tiles at the requested
        // size; a negative value means the frame is too small for its borders, so nothing is
        // drawn.
        int growthX = width - (outerWidth - contentWidth
            - (hasScrollbar ? scrollbarWidth : 0));
        int growthY = height - (outerHeight - contentHeight
            - (caption != null ? captionHeight + captionGap : 0));

        if (growthX < 0 || growthY < 0)
        {
            return;
        }

        // The shrunken frame stays centred on the full-size one. Example: outerHeight 80 and
        // height 40 put farTop at originY + 20.
        int farLeft = originX + (outerWidth - width) / 2;
        int farTop = originY + (outerHeight - height) / 2;
        int innerLeft = farLeft + borderLeft;
        int innerTop = farTop + borderTop;
        int farBottom = innerTop + growthY;
        // The caption separator and the scrollbar appear only at full size, so neither shows
        // mid-animation.
        boolean hasBar = caption != null
            && width == outerWidth && height == outerHeight;
        boolean hasScroll = hasScrollbar
            && width == outerWidth && height == outerHeight;

        g.setColor(backgroundColor);
        g.fillRect(innerLeft, innerTop, growthX, growthY);

        menuBorders.drawFrame(g, 0, farLeft, farTop, 0xFF000000 | Graphics.TOP | Graphics.LEFT, 0);
        menuBorders.drawFrame(g, 1, innerLeft + growthX, farTop,
            0xFF000000 | Graphics.TOP | Graphics.LEFT, 0);
        menuBorders.drawFrame(g, 2, farLeft, farBottom,
            0xFF000000 | Graphics.TOP | Graphics.LEFT, 0);
        menuBorders.drawFrame(g, 3, innerLeft + growthX, farBottom,
            0xFF000000 | Graphics.TOP | Graphics.LEFT, 0);

        // Edge tiles repeat across the span; the clip cuts the last tile so that it does not cover
        // the right or bottom corner.
        g.setClip(innerLeft, 0, growthX, MainCanvas.bufferHeight);

        int x = innerLeft;
        int frameW = menuBorders.frameWidth(6);
        for (int limit = innerLeft + growthX; x < limit; x += frameW)
        {
            menuBorders.drawFrame(g, 6, x, farTop, 0xFF000000 | Graphics.TOP | Graphics.LEFT, 0);
            menuBorders.drawFrame(g, 7, x, farBottom, 0xFF000000 | Graphics.TOP | Graphics.LEFT, 0);

            if (hasBar)
            {
                menuBorders.drawFrame(g, 8, x, farTop + borderTop + captionHeight,
                    0xFF000000 | Graphics.TOP | Graphics.LEFT, 0);
            }
        }

        g.setClip(0, innerTop, MainCanvas.bufferWidth, growthY);

        int y = innerTop;
        int frameH = menuBorders.frameHeight(4);
        for (int limit = farBottom; y < limit; y += frameH)
        {
            menuBorders.drawFrame(g, 4, farLeft, y, 0xFF000000 | Graphics.TOP | Graphics.LEFT, 0);
            menuBorders.drawFrame(g, 5, innerLeft + growthX, y,
                0xFF000000 | Graphics.TOP | Graphics.LEFT, 0);
        }

        if (hasScroll)
        {
            int barOffset = hasBar ? captionHeight + captionGap : 0;
            int barTop = innerTop + barOffset;
            int barHeight = growthY - barOffset;

            g.setClip(0, barTop, MainCanvas.bufferWidth, barHeight);

            int frameHb = menuBorders.frameHeight(9);
            for (int yb = barTop, limit = farBottom; yb < limit; yb += frameHb)
            {
                menuBorders.drawFrame(g, 9, innerLeft + growthX, yb,
                    0xFF000000 | Graphics.TOP | Graphics.RIGHT, 0);
            }

            // Thumb size is the visible share of the track, and its top moves over the rest of the
            // track in step with scrollPosition. Example: scrollTotal 120, scrollVisible 60 and
            // barHeight 50 give a thumb 25 high, and scrollPosition 60 puts it 25 below barTop.
            // ListMenu sets hasScrollbar only when scrollTotal exceeds scrollVisible, so the
            // divisor is positive.
            int thumbHeight = scrollVisible * barHeight / scrollTotal;
            int thumbTop = barTop + scrollPosition
                * (barHeight - thumbHeight) / (scrollTotal - scrollVisible);

            g.setClip(0, thumbTop, MainCanvas.bufferWidth, thumbHeight);

            int frameHt = menuBorders.frameHeight(10);
            for (int yt = thumbTop, limit = yt + thumbHeight; yt < limit; yt += frameHt)
            {
                menuBorders.drawFrame(g, 10, innerLeft + growthX, yt,
                    0xFF000000 | Graphics.TOP | Graphics.RIGHT, 0);
                g.setColor(0x00ff00);
            }
        }

        g.setClip(0, 0, MainCanvas.bufferWidth, MainCanvas.bufferHeight);

        if (hasBar && state == 2)
        {
            TextRenderer.clipRect(contentX, captionY,
                MainCanvas.bufferWidth, captionHeight);
            TextRenderer.setFont(captionFont);
            TextRenderer.drawText(g, contentX + contentWidth / 2, captionY,
                0xFF000000 | Graphics.TOP | Graphics.HCENTER, caption);
        }
    }

    public final void paintButtons(Graphics g)
    {
        if (state != 2 || systemButtons == null)
        {
            return;
        }

        if (leftButton != -1)
        {
            systemButtons.drawFrame(g, leftButton,
                menuBorders.frameWidth(2) / 2,
                MainCanvas.bufferHeight - 1,
                0xFF000000 | Graphics.BOTTOM | Graphics.LEFT, 0);
        }

        if (centerButton != -1)
        {
            systemButtons.drawFrame(g, centerButton,
                MainCanvas.halfBufferWidth,
                MainCanvas.bufferHeight - 1,
                0xFF000000 | Graphics.BOTTOM | Graphics.HCENTER, 0);
        }

        if (rightButton != -1)
        {
            systemButtons.drawFrame(g, rightButton,
                MainCanvas.bufferWidth
                    - menuBorders.frameWidth(2) / 2,
                MainCanvas.bufferHeight - 1,
                0xFF000000 | Graphics.BOTTOM | Graphics.RIGHT, 0);
        }
    }

    // ---- input ----

    public final void onKeyPress(int key)
    {
        // Clearing Game.inputReady lets ListMenu.pollInput read KeyInput on its next update; the
        // method is final, so subclasses never see raw key codes.
        Game.inputReady = 0;
        KeyInput.press(key);
    }

    public final void onKeyRelease(int key)
    {
        Game.inputReady = 0;
        KeyInput.release(key);
    }
}
