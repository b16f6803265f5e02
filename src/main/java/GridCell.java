import javax.microedition.lcdui.Graphics;

/**
 * One cell of a GridView strip. Cell n draws frame 2n of the set, or frame 2n + 1 while
 * highlighted, raised by the highlight in pixels.
 */
public final class GridCell
{
    public int baseY;
    public int highlight;

    private int x;
    private int y;
    private int index;
    private FrameSet sprites;
    private int offsetX;
    private int offsetY;
    private int drawY;

    public GridCell(int x, int y, int w, int h, FrameSet sprites, int index, GridView grid)
    {
        this.x = x;
        this.y = y;
        this.sprites = sprites;
        this.index = index;
        drawY = y;
    }

    public final void setOffset(int offsetX, int offsetY)
    {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public final void update()
    {
        drawY = y - highlight;
    }

    public final void paint(Graphics g, int offsetX, int offsetY)
    {
        sprites.drawFrame(g, 2 * index + (highlight != 0 ? 1 : 0),
            x + offsetX + this.offsetX, drawY + offsetY + this.offsetY,
            0xFF000000 | Graphics.TOP | Graphics.LEFT, 0);
    }
}
