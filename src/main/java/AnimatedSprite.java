/*
 * Places a short effect animation at the centre of a map tile and draws it, shifted by the game's
 * scroll, until the animator says it is finished. placeAt must run first. It resets the animator,
 * sets the type, pixel position and frame sequence, and marks the sprite dirty. render then draws
 * the current frame, or clears dirty once the animation has finished.
 */
import javax.microedition.lcdui.Graphics;

public final class AnimatedSprite extends FrameAnimator {

    private GameContext game;
    /**
     * Frame sequences indexed by effect type 0 to 3. Repeated entries make a frame stay on screen
     * for more than one step.
     */
    private static byte[][] frameTable = {
        {1, 1, 2, 3},
        {0, 0, 1, 1, 2, 3},
        {0, 0, 0, 1, 1, 2, 2, 3},
        {0, 0, 0, 1, 1, 1, 2, 2, 3, 3}
    };

    public AnimatedSprite(GameContext game) throws Exception {
        this.game = game;
    }

    public final void placeAt(int effectType, int col, int row) throws Exception {
        reset();
        this.type = effectType;
        this.posX = toPixelX(col);
        this.posY = toPixelY(row);
        // Types outside 0 to 3 still get a position, but no frame sequence is chosen for them.
        switch (this.type) {
            case 0:
            case 1:
            case 2:
            case 3:
                selectFrames();
                break;
        }
        dirty = true;
    }

    private void selectFrames() {
        setFrames(frameTable, type);
    }

    /**
     * Example: column 3 with 16-pixel tiles (half tile 8) gives 56.
     */
    private int toPixelX(int col) {
        return (col * game.tileLayer.tileWidth) + game.tileLayer.halfTileWidth;
    }

    /**
     * Centres on the row the same way toPixelX centres on the column.
     */
    private int toPixelY(int row) {
        return (row * game.tileLayer.tileHeight) + game.tileLayer.halfTileHeight;
    }

    public final void render(Graphics g) throws Exception {
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 3:
                if (finished) {
                    dirty = false;
                    return;
                }
                
                GameContext.animation.drawFrame(g, currentFrame(), posX - GameContext.scrollX, posY - GameContext.scrollY, 0xFF000000 | Graphics.VCENTER | Graphics.HCENTER, 0);
                break;
        }
    }
}
