/*
 * Shows a modal vertical menu of upper-cased, wrapped text items inside a FramedWidget frame and
 * returns the chosen item. A static show method builds the menu: the constructor measures the
 * caption and items, sizes the frame, decides on a scrollbar and lays it out. runScreen then runs
 * execute, which animates in, loops update and repaint at a paced rate until key handling sets
 * finished, and animates out. The result is read from selectedIndex, mapped through optionIds when
 * they are given, or -1 when cancelled is set.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ListMenu extends FramedWidget
{
    // ---- fields ----

    private int phase;                // 0=animIn, 1=active, 2=animOut
    /**
     * Static, so shared by all menus; resetSession clears both for each new menu, and showMenu
     * reads cancelled after runScreen returns.
     */
    public static boolean finished;
    public static boolean cancelled;

    private int selectedIndex;
    private int visibleHeight;        // height of highlighted item
    private int scrollOffset;          // cumulative offset of selected item
    private int lineHeight;            // text height of a single space
    private boolean shrinkToFit;
    private String footerText;         // hint text below menu

    private String[] items;
    private int[] itemHeights;
    private static int fillColor;      // highlight fill color
    private static int borderColor;    // highlight border color

    // ---- construction ----

    private ListMenu(String title, String[] labels,
                     final int[] optionIds,
                     int x, int y,
                     int maxWidth, int maxHeight, int anchor, int labelPos,
                     boolean autoSize,
                     int softLeft, int confirmBtn, int softRight)
        throws Exception
    {
        TextRenderer.setFont(ResourceNames.FONT_NAMES[0]);

        if (title != null)
        {
            title = title.toUpperCase();
        }
        // Labels are upper-cased and later wrapped in place, so the caller's array is changed and
        // becomes items.
        for (int i = 0; i < labels.length; ++i)
        {
            labels[i] = labels[i].toUpperCase();
        }

        resetSession();
        loadResources();
        loadMetrics();

        leftButton = softLeft;
        centerButton = confirmBtn;
        rightButton = softRight;

        items = labels;
        itemHeights = new int[items.length];
        layoutAnchor = anchor;
        labelAlignment = labelPos;
        shrinkToFit = autoSize;
        // lineHeight, the height of one line in the menu font, is the least list height the frame
        // gets.
        lineHeight = TextRenderer.textHeight(" ");

        // The text width leaves room for a scrollbar whether or not one is shown.
        int availW = maxWidth - borderLeft - borderRight - scrollbarWidth;
        // widestLine and listHeight accumulate the widest text and the summed item heights.
        captionHeight = 0;
        widestLine = 0;
        listHeight = 0;

        if (title != null)
        {
            caption = TextRenderer.wrap(title, availW);
            captionHeight = TextRenderer.textHeight(caption) + captionGap;
            widestLine = TextRenderer.textWidth(caption);
        }

        int availH = maxHeight - borderTop - borderBottom - captionHeight;
        visibleHeight = availH;

        for (int i = 0; i < items.length; ++i)
        {
            items[i] = TextRenderer.wrap(items[i], availW);
            itemHeights[i] = TextRenderer.textHeight(items[i]) + 2;
            listHeight += itemHeights[i];

            // visibleHeight follows the list height while the list fits under availH; after that
            // it stays put unless a single item is taller. Example: with availH 48 and items 14
            // high it becomes 14, 28 and 42, then stays at 42 once the fourth item takes
            // listHeight to 56.
            if (listHeight < availH)
            {
                visibleHeight = listHeight;
            }
            else
            {
                if (visibleHeight < itemHeights[i])
                {
                    visibleHeight = itemHeights[i];
                }
            }

            int itemW = TextRenderer.textWidth(items[i]);
            widestLine = Math.max(widestLine, itemW);
        }

        // Both values drop by 2 so that the scrollbar test below compares like with like. Example:
        // listHeight 60 becomes 58 and availH becomes 46, so a scrollbar is shown.
        availH = visibleHeight - 2;
        listHeight -= 2;

        // Keeps at least one line of height in view, even when the space is tiny.
        if (availH <= lineHeight)
        {
            availH = lineHeight + 1;
        }

        // With shrinkToFit, the frame is cut down to the list height and the widest line when
        // these are smaller than the space.
        if (shrinkToFit)
        {
            if (listHeight < availH)
            {
                availH = listHeight;
            }
            if (availW > widestLine)
            {
                availW = widestLine;
            }
        }

        // layoutAt takes scrollbarWidth off again only when hasScrollbar is set, so a frame
        // without a scrollbar keeps that width as extra room; the 10 adds padding.
        int finalW = availW + borderLeft + borderRight + scrollbarWidth + 10;
        int finalH = availH + borderTop + borderBottom + captionHeight;

        // A scrollbar appears only when the list is taller than the shown height, which keeps
        // scrollTotal above scrollVisible for the thumb arithmetic.
        if (listHeight > availH)
        {
            hasScrollbar = true;
            scrollTotal = listHeight;
            scrollVisible = availH;
            scrollPosition = 0;
        }

        // Compute anchor-based position
        int[] pos = anchorPosition(x, y, finalW, finalH);
        int layoutX = pos[0];
        int layoutY = pos[1];

        // layoutAt must run before computeLabelPosition, which reads the content box that layoutAt
        // sets.
        layoutAt(layoutX, layoutY, finalW, finalH);
        computeLabelPosition();

    }

    // ---- static convenience methods ----

    public static int showMenu(String title, String[] options, int[] optionIds,
                               int posX, int posY, int width, int height, int anchor,
                               int labelPos, boolean autoSize,
                               int softLeft, int confirmBtn, int softRight)
        throws Exception
    {
        // labelPos selects the label alignment, 0-8.
        final ListMenu menu = new ListMenu(
            title, options, optionIds, posX, posY,
            width, height, anchor, labelPos, autoSize,
            softLeft, confirmBtn, softRight);
        // Blocks until execute ends; the selection is read before releaseResources drops the
        // items.
        menu.runScreen();

        int result = menu.selectedIndex;
        menu.releaseResources();

        if (cancelled)
        {
            return -1;
        }

        // Without optionIds, the position is returned; otherwise the id at that position is
        // returned. Example: ids {10, 20, 30} with the second item chosen return 20.
        if (optionIds == null)
        {
            return result;
        }

        return optionIds[result];
    }

    public static int showTextMenu(String title, String[] options,
                                   int posX, int posY, int width, int height, int anchor,
                                   int labelPos, int softLeft, int confirmBtn, int softRight)
        throws Exception
    {
        return showMenu(title, options, null,
                        posX, posY, width, height,
                        anchor, labelPos, false,
                        softLeft, confirmBtn, softRight);
    }

    private static int showMenuFromResources(String title, final int resId, final int[] optionIds,
                                             int posX, int posY, int width, int height, int anchor,
                                             int labelPos, boolean autoSize,
                                             int softLeft, int confirmBtn, int softRight)
        throws Exception
    {
        // Each id is looked up as a string in resource table resId; because showMenu receives null
        // ids, the caller gets the position in optionIds, not the id.
        final String[] labels = new String[optionIds.length];
        for (int i = 0; i < optionIds.length; ++i)
        {
            labels[i] = TextRenderer.resourceString(resId, optionIds[i]);
        }

        return showMenu(title, labels, null,
                        posX, posY, width, height, anchor,
                        labelPos, autoSize,
                        softLeft, confirmBtn, softRight);
    }

    public static int showMenuFromResourceIds(String title, final int[] optionIds,
                                              int posX, int posY, int width, int height, int anchor,
                                              int labelPos, int softLeft, int confirmBtn, int softRight)
        throws Exception
    {
        return showMenuFromResources(title, 0, optionIds,
                                     posX, posY, width, height, anchor,
                                     labelPos, false,
                                     softLeft, confirmBtn, softRight);
    }

    // ---- lifecycle ----

    private void resetSession() throws Exception
    {
        finished = false;
        cancelled = false;
        // Each menu gets its own frameClock, which releaseResources drops after the menu closes.
        frameClock = new Stopwatch();
        selectedIndex = 0;
    }

    private void releaseResources()
    {
        frameClock = null;
        items = null;
        System.gc();
    }

    public final void execute() throws Exception
    {
        KeyInput.clear();
        finished = false;
        active = true;

        // Animate in
        phase = 0;
        // animateIn acts only because layoutAt set state 2 in the constructor.
        animateIn();

        // Active loop
        phase = 1;
        do
        {
            // FrameLimiter.begin and waitFrame(100) pace each pass; update polls keys, tick
            // repaints, and the loop ends once handleKeys sets finished.
            FrameLimiter.begin();
            update();
            tick();
            FrameLimiter.waitFrame(100);
        }
        while (!finished);

        phase = 2;
        animateOut();

        active = false;
        KeyInput.clear();
    }

    public static void setColors(int bg, int fill, int border) throws Exception
    {
        backgroundColor = bg;
        fillColor = fill;
        borderColor = border;
    }

    public final void update() throws Exception
    {
        pollInput();
        // pollInput runs first, so the heights used here and by paint match the new selection.
        visibleHeight = itemHeights[selectedIndex];
        scrollOffset = 0;

        for (int i = 0; i < selectedIndex; ++i)
        {
            scrollOffset += itemHeights[i];
        }

        super.update();
    }

    private void paintItems(Graphics g) throws Exception
    {
        // Start position that keeps the selected item inside the content area
        int startY = contentY + contentHeight - visibleHeight + 2;
        TextRenderer.clipRect(contentX, contentY, contentWidth, contentHeight);

        // Lifting the start by the items above puts the selected item's bottom at the content
        // bottom; the two clamps then pin the list top to the content top and the list bottom to
        // the content bottom. Example: contentY 40, contentHeight 60, five items 20 high and
        // selection 3 give startY 22 and scrollPosition 18; selection 0 gives 82, which is clamped
        // to 40.
        for (int i = 0; i < selectedIndex; ++i)
        {
            startY -= itemHeights[i];
        }

        if (startY > contentY)
        {
            startY = contentY;
        }

        if (startY + listHeight < contentY + contentHeight)
        {
            startY = contentY + contentHeight - listHeight;
        }

        // paint calls paintState before paintItems, so the thumb drawn there shows the value from
        // the previous frame.
        scrollPosition = contentY - startY;

        int rowY = startY;

        for (int i = 0; i < items.length; ++i)
        {
            // The highlight box stops short of the item's full height, leaving a gap before the
            // next item.
            if (i == selectedIndex)
            {
                g.setColor(fillColor);
                g.fillRect(contentX + 1, rowY + 1,
                            contentWidth - 1, itemHeights[i] - 4);
                g.setColor(borderColor);
                g.drawRect(contentX + 1, rowY + 1,
                            contentWidth - 1, itemHeights[i] - 4);
            }

            TextRenderer.setFont(ResourceNames.FONT_NAMES[0]);

            // Left alignments indent the text 5 pixels, right alignments pull it 5 pixels in from
            // the right edge, and centred ones use labelX unchanged.
            if (labelAlignment == 1 || labelAlignment == 4 || labelAlignment == 7)
            {
                TextRenderer.drawText(g, labelX + 5, rowY, labelAnchor, items[i]);
            }
            else if (labelAlignment == 0 || labelAlignment == 3 || labelAlignment == 6)
            {
                TextRenderer.drawText(g, labelX, rowY, labelAnchor, items[i]);
            }
            else if (labelAlignment == 2 || labelAlignment == 5 || labelAlignment == 8)
            {
                TextRenderer.drawText(g, labelX - 5, rowY, labelAnchor, items[i]);
            }

            rowY += itemHeights[i];
        }
    }

    public final void paint(Graphics g) throws Exception
    {
        TextRenderer.setFont(ResourceNames.FONT_NAMES[0]);
        super.paintState(g);

        // Items are drawn only in the active phase, so the frame animates empty.
        if (phase == 1)
        {
            paintItems(g);
        }

        paintButtons(g);

        if (footerText != null)
        {
            TextRenderer.drawText(g, MainCanvas.halfBufferWidth,
                        MainCanvas.bufferHeight - 20,
                        0xFF000000 | Graphics.VCENTER | Graphics.HCENTER, footerText);
        }
    }

    // ---- input ----

    private void handleKeys() throws Exception
    {
        // Each event holds the key, its state and a count of times it has been handled. A first
        // HELD or RELEASED event acts at once; a held key then repeats on every fifth pass.
        // Example: holding KEY_NUM8 moves the selection at counts 0, 5 and 10.
        for (int i = 0; i < KeyInput.events.length; ++i)
        {
            int key = KeyInput.events[i][0];

            // While the overlay is active, keypad 6 and 4096 act as keypad 8 (next item), and
            // keypad 4 and 8192 as keypad 2 (previous item).
            if (MainCanvas.isOverlayActive())
            {
                if (key == Canvas.KEY_NUM6 || key == 4096)
                {
                    key = Canvas.KEY_NUM8;
                }
                else
                {
                    if (key == Canvas.KEY_NUM4 || key == 8192)
                    {
                        key = Canvas.KEY_NUM2;
                    }
                }
            }

            if ((KeyInput.events[i][1] == KeyInput.HELD
                    || KeyInput.events[i][1] == KeyInput.RELEASED)
                    && KeyInput.events[i][2] == 0)
            {
                // Keys 5, KEY_NUM5 and 7 end the menu with the current selection; key 6 also sets
                // cancelled, so showMenu returns -1. KEY_NUM2 and KEY_NUM8 step back and forward,
                // wrapping at the list ends.
                switch (key)
                {
                    case 5:
                    case Canvas.KEY_NUM5:
                        finished = true;
                        break;
                    case 7:
                        finished = true;
                        break;
                    case 6:
                        cancelled = true;
                        finished = true;
                        break;
                    case Canvas.KEY_NUM2:
                    case 12288:
                        --selectedIndex;
                        if (selectedIndex < 0)
                        {
                            selectedIndex = (byte)(items.length - 1);
                        }
                        break;
                    case Canvas.KEY_NUM8:
                    case 16384:
                        ++selectedIndex;
                        if (selectedIndex > items.length - 1)
                        {
                            selectedIndex = 0;
                        }
                        break;
                }

                ++KeyInput.events[i][2];
            }
            else if (KeyInput.events[i][1] == KeyInput.HELD)
            {
                if (KeyInput.events[i][2] % 5 == 0)
                {
                    switch (key)
                    {
                        case Canvas.KEY_NUM2:
                        case 12288:
                            --selectedIndex;
                            if (selectedIndex < 0)
                            {
                                selectedIndex = (byte)(items.length - 1);
                            }
                            break;
                        case Canvas.KEY_NUM8:
                        case 16384:
                            ++selectedIndex;
                            if (selectedIndex > items.length - 1)
                            {
                                selectedIndex = 0;
                            }
                            break;
                    }
                }

                ++KeyInput.events[i][2];
            }
        }

        KeyInput.flush();
    }

    private void pollInput() throws Exception
    {
        // Keys are read only while Game.inputReady is 0, which onKeyPress and onKeyRelease set on
        // each key event.
        if (Game.inputReady == 0)
        {
            handleKeys();
        }
    }
}
