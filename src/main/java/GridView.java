/*
 * Shows cells built from a sprite set as one scrolling row and keeps the focused cell in view,
 * with bouncing arrows where more cells lie off to the left or right. The constructor makes one
 * cell for every two sprite frames and lays them out; selectIndex, only while idle, sets col and
 * row and the scroll column that centres them. Each update eases offsetX and offsetY toward that
 * scroll position, marks the focused cell, updates the cells, sets the painted range and updates
 * the arrows; paint then draws that range with the focused cell last.
 */
import javax.microedition.lcdui.Graphics;

public final class GridView
{
    // ---- constants ----

    public static int STATE_IDLE = 0;
    public static int STATE_SCROLLING = 1;

    private static int ARROW_LEFT = 2;
    private static int ARROW_RIGHT = 3;

    // ---- fields ----

    private int mode;
    public GameContext owner;

    private FrameSet cellSprites;
    public GridCell[] cells;
    public int cellCount;
    private int visibleCount;
    private int columns;
    private int rows;
    public int visibleColumns;
    public int visibleRows;
    /**
     * Painted range, first inclusive and end exclusive, set by animateScroll.
     */
    private int firstCol;
    private int endCol;
    private int firstRow;
    private int endRow;
    public int left;
    public int top;
    private int width;
    private int height;
    private int cellOffsetX;
    private int cellOffsetY;
    private int cellWidth;
    private int cellHeight;
    private int gapX;
    private int gapY;
    private int marginX;
    private int marginY;
    public int focusIndex;
    public int offsetX;
    public int offsetY;
    private int targetX;
    private int targetY;
    private int scrollIndex;
    private int lastRowCells;
    private int scrollCol;
    private int scrollRow;
    private int pitchX;
    private int pitchY;
    private int halfCols;
    private int halfRows;
    public int cellHighlight;

    public int col;
    public int row;

    // ---- arrows ----

    private FrameSet arrowSprites;
    private boolean hasAbove;
    private boolean hasBelow;
    private boolean hasRight;
    private boolean hasLeft;
    private int pulsePeriod;
    private int pulseCounter;
    private int arrowBounce;
    private int arrowDirection;

    // ---- construction ----

    public GridView(GameContext owner, int left, int top,
                    int width, int height,
                    int cellWidth, int cellHeight,
                    FrameSet sprites)
        throws Exception
    {
        this.owner = owner;
        loadArrows();
        cellSprites = sprites;
        // cellCount is half the sprite set's frame count; for example, 10 frames give 5 cells.
        layoutGrid(left, top, width, height,
                    cellWidth, cellHeight, cellSprites.frameCount / 2);
    }

    // ---- loading ----

    private void loadArrows() throws Exception
    {
        arrowSprites = FrameSetLoader.load("arrows.is");
    }

    private void resetState()
    {
        scrollIndex = 0;
        focusIndex = 0;
        pulsePeriod = 2;
        pulseCounter = 0;
        arrowBounce = 0;
        arrowDirection = 1;
        offsetY = 0;
        offsetX = 0;
        targetY = 0;
        targetX = 0;
        col = 0;
        row = 0;
        // cellHighlight is read from owner once here and given to the focused cell in updateCells.
        cellHighlight = owner.highlightValue;
        clearFocus();
    }

    private void layoutGrid(int left, int top,
                             int width, int height,
                             int cellWidth, int cellHeight,
                             int count)
        throws Exception
    {
        resetState();
        mode = STATE_IDLE;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.cellCount = count;

        // columns is recomputed as cellCount over one row, so all cells share a row. Example:
        // width 220, cellWidth 40 and 7 cells give columns 7, visibleColumns 5 and lastRowCells 2.
        // A cellCount of at least 1 and a width of at least cellWidth keep visibleColumns above 0
        // for the divisions below.
        columns = Math.min(this.cellCount, this.width / this.cellWidth);
        rows = 1;
        columns = this.cellCount / rows
                + (this.cellCount % rows != 0 ? 1 : 0);
        rows = 1;
        visibleColumns = Math.min(this.width / this.cellWidth, columns);
        visibleRows = 1;
        visibleCount = Math.min(visibleRows * visibleColumns, this.cellCount);

        int remainder = this.cellCount % visibleColumns;
        lastRowCells = (remainder == 0)
            ? (visibleRows == 1 ? this.cellCount : visibleColumns)
            : remainder;
        computeMargins();
        createCells();
        computePitch();
        halfCols = visibleColumns / 2;
        halfRows = visibleRows / 2;
    }

    private void computePitch()
    {
        scrollRow = 0;
        scrollCol = 0;
        pitchX = cellWidth + gapX;
        pitchY = cellHeight + gapY;
    }

    private void computeMargins()
    {
        // Free width is spread as one gap per visible column, and what is left is split between
        // the two margins. Example: width 220 with 5 columns of 40 leaves 20, so gapX is 4 and
        // marginX is (20 - 16) / 2 = 2.
        int freeW = width - visibleColumns * cellWidth;
        int freeH = height - visibleRows * cellHeight;
        gapX = freeW / visibleColumns;
        gapY = freeH / visibleRows;
        marginX = (freeW - gapX * (visibleColumns - 1)) / 2;
        marginY = (freeH - gapY * (visibleRows - 1)) / 2;
    }

    public final void setCellOffset(int unused1, int unused2,
                                     int offsetX, int offsetY,
                                     int unused3)
    {
        cellOffsetX = offsetX;
        cellOffsetY = offsetY;

        for (int i = 0; i < cells.length; ++i)
        {
            cells[i].setOffset(cellOffsetX, cellOffsetY);
        }
    }

    private void createCells()
    {
        cells = new GridCell[cellCount];

        boolean done = false;
        int index = 0;
        int cellY = top + marginY;

        // Cells go left to right, wrapping after columns cells until cellCount of them exist; with
        // columns equal to cellCount, the loop places them all on one row.
        do
        {
            int cellX = left + marginX;

            for (int c = 0; c < columns; ++c)
            {
                cells[index] = new GridCell(cellX, cellY,
                    cellWidth, cellHeight, cellSprites,
                    index, this);
                ++index;

                if (index >= cellCount)
                {
                    done = true;
                    break;
                }

                cellX += gapX + cellWidth;
            }

            cellY += gapY + cellHeight;
        }
        while (!done);
    }

    private void clearFocus()
    {
        focusIndex = 0;
    }

    public final int getIndex()
    {
        return row * columns + col;
    }

    private boolean isValidCell()
    {
        int idx = row * columns + col;
        if (idx >= 0 && idx < cellCount) return true;
        return false;
    }

    private void updateFocus()
    {
        focusIndex = getIndex();
    }

    private void animateScroll()
    {
        int oldCol = firstCol;
        int oldEndCol = endCol;
        int oldRow = firstRow;
        // Example: with 5 visible columns, scrolling from scrollCol 2 to 3 keeps firstCol at 2 and
        // sets endCol to 8, so columns 2 to 7 paint until the scroll ends.
        firstCol = scrollCol;
        endCol = visibleColumns + scrollCol;
        firstRow = scrollRow;
        endRow = visibleRows + scrollRow;

        // While scrolling, one extra column is painted on the side being left. The stored firstCol
        // and endCol are the widened ones, so the range stays wide until the mode turns idle.
        if (mode == STATE_SCROLLING)
        {
            if (firstCol != oldCol || endCol < oldEndCol)
            {
                if (firstCol - oldCol > 0)
                {
                    --firstCol;
                }
                else
                {
                    ++endCol;
                }
            }

            if (firstRow != oldRow)
            {
                if (firstRow - oldRow > 0)
                {
                    --firstRow;
                }
                else
                {
                    ++endRow;
                }
            }
        }
    }

    public final void selectIndex(int index)
    {
        if (mode == STATE_IDLE)
        {
            halfCols = visibleColumns / 2;
            halfRows = visibleRows / 2;
            col = index % columns;
            row = index / columns;

            // An index past the end selects the last cell; a negative index gives a negative col,
            // since Java's % keeps the sign, and resets the selection to cell 0.
            if (!isValidCell())
            {
                if (col >= 0 && row >= 0)
                {
                    col = (cellCount - 1) % columns;
                    row = (cellCount - 1) / columns;
                }
                else
                {
                    scrollRow = 0;
                    scrollCol = 0;
                    row = 0;
                    col = 0;
                }
            }

            // The scroll column centres the selection and is clamped so the view never runs past
            // either end. Example: 7 columns, 5 visible, halfCols 2 and index 6 give col 6 and
            // scrollCol 4, clamped to 2.
            scrollCol = col > halfCols ? col - halfCols : 0;
            scrollRow = row > halfRows ? row - halfRows : 0;

            if (scrollRow > rows - visibleRows)
            {
                scrollRow = rows - visibleRows;
            }

            if (scrollCol > columns - visibleColumns)
            {
                scrollCol = columns - visibleColumns;
            }
        }
    }

    private void updateArrows()
    {
        hasRight = false;
        hasLeft = false;
        hasBelow = false;
        hasAbove = false;

        if (firstRow > 0)
        {
            hasAbove = true;
        }

        if (firstCol > 0)
        {
            hasLeft = true;
        }

        if (visibleRows < rows - scrollRow)
        {
            hasBelow = true;
        }

        if (visibleColumns < columns - scrollCol)
        {
            hasRight = true;
        }

        // A last row of several holds lastRowCells cells. With one row the test above stands, so
        // the arrow shows while columns lie past the view.
        if (rows > 1 && row == rows - 1)
        {
            hasRight = false;

            if (col < columns - lastRowCells)
            {
                hasRight = true;
            }
        }

        // Arrows bounce only while one is shown. arrowBounce moves one step per update and
        // reverses on every fourth update, so from 0 it runs 1, 2, 3, 2, 1, 0, -1, 0, 1 and so on.
        if (hasAbove || hasBelow || hasLeft || hasRight)
        {
            if (pulseCounter++ > pulsePeriod)
            {
                arrowDirection = -arrowDirection;
                pulseCounter = 0;
            }

            arrowBounce += arrowDirection;
        }
    }

    private void computeScrollTarget()
    {
        // The target is the negative pixel position of the scroll column. Each update moves X
        // about three quarters of the way and Y half the way, and each axis snaps once it is
        // within 2. Example: offsetX 0 heading for -88 goes to -66, then to -82.
        targetX = -scrollCol * pitchX;
        targetY = -scrollRow * pitchY;

        int nx = (targetX + offsetX) / 2;
        nx = (nx + targetX) / 2;

        int ny = (targetY + offsetY) / 2;

        if (offsetX < targetX)
        {
            offsetX = nx;
        }
        else if (offsetX > targetX)
        {
            offsetX = nx;
        }
        else
        {
            offsetX = targetX;
        }

        if (Math.abs(offsetX - targetX) < 2)
        {
            offsetX = targetX;
        }

        if (offsetY < targetY)
        {
            offsetY = ny;
        }
        else if (offsetY > targetY)
        {
            offsetY = ny;
        }
        else
        {
            offsetY = targetY;
        }

        if (Math.abs(offsetY - targetY) < 2)
        {
            offsetY = targetY;
        }

        // Mode turns idle only once both axes have arrived; update runs this step first so the
        // rest of the frame sees the current mode.
        if (offsetX == targetX && offsetY == targetY)
        {
            mode = STATE_IDLE;
            return;
        }

        mode = STATE_SCROLLING;
    }

    private void updateCells()
    {
        for (int idx = 0; idx < cells.length; idx++)
        {
            cells[idx].baseY = top;
            cells[idx].highlight = 0;

            // The focused cell is highlighted only while idle and only when owner.focusEnabled is
            // 0; every other cell is cleared each frame.
            if (idx == focusIndex && mode == STATE_IDLE)
            {
                if (owner.focusEnabled == 0)
                {
                    cells[idx].highlight = cellHighlight;
                }
                else
                {
                    cells[idx].highlight = 0;
                }
            }

            cells[idx].update();
        }
    }

    public final void update()
    {
        // Order matters: the mode set by computeScrollTarget decides the highlight in updateCells
        // and the widening in animateScroll, and updateArrows reads the range that animateScroll
        // sets.
        computeScrollTarget();
        updateFocus();
        updateCells();
        animateScroll();
        updateArrows();
    }

    public final void paint(Graphics g) throws Exception
    {
        // Clipping to the grid only while scrolling cuts the cells sliding in or out at the grid's
        // edges; at rest, cells are not clipped.
        if (mode == STATE_SCROLLING)
        {
            g.setClip(left, top, width, height);
        }

        for (int r = endRow - 1; r >= firstRow; --r)
        {
            for (int c = endCol - 1; c >= firstCol; --c)
            {
                // The widened range can pass either end of the grid, so column and row are
                // bounds-checked before indexing.
                if (c >= 0 && c < columns
                        && r >= 0 && r < rows)
                {
                    int idx = r * columns + c;

                    if (idx >= 0 && idx < cellCount
                            && idx != focusIndex)
                    {
                        cells[idx].paint(g, offsetX, offsetY);
                    }
                }
            }
        }

        // The focused cell is drawn last with a full-buffer clip, so it sits over its neighbours
        // and the grid bounds never cut it.
        g.setClip(0, 0,
                   MainCanvas.bufferWidth,
                   MainCanvas.bufferHeight);
        cells[focusIndex].paint(g, offsetX, offsetY);

        paintArrows(g);

        g.setClip(0, 0,
                   MainCanvas.bufferWidth,
                   MainCanvas.bufferHeight);
    }

    private void paintArrows(Graphics g)
    {
        // Arrows sit just outside the grid at half a cell's height and move outward as arrowBounce
        // grows.
        if (hasLeft)
        {
            arrowSprites.drawFrame(g, ARROW_LEFT,
                left - 1 - arrowBounce,
                top + cellHeight / 2,
                0xFF000000 | Graphics.VCENTER | Graphics.RIGHT, 0);
        }

        if (hasRight)
        {
            arrowSprites.drawFrame(g, ARROW_RIGHT,
                left + width + 2 + arrowBounce,
                top + cellHeight / 2,
                0xFF000000 | Graphics.VCENTER | Graphics.LEFT, 0);
        }
    }
}
