/*
 * Abstract tile map view over a column-major byte grid: it loads the frame set once, takes tile
 * and map sizes from frame 1, and draws the visible window. The constructor stores the view size
 * and grid, loads the frames, then runs computeSizes, which needs both. setViewPosition must run
 * before drawTiles, because drawTiles reads the column and row bounds it sets. When wrapping is
 * true, columns repeat modulo mapCols.
 */
import javax.microedition.lcdui.Graphics;

public abstract class TileView {
   public FrameSet sprites;
   public byte[][] tiles;
   public int viewX;
   public int viewY;
   public int firstCol;
   public int firstRow;
   public int lastCol;
   public int lastRow;
   public int tileWidth;
   public int tileHeight;
   public int halfTileWidth;
   public int halfTileHeight;
   public int tileWidthFixed;
   public int tileHeightFixed;
   public int mapCols;
   public int mapRows;
   public int mapPixelWidth;
   public int mapPixelHeight;
   public int mapFixedWidth;
   public int mapFixedHeight;
   public int tileCols;
   public int tileRows;
   public int viewWidth;
   public int viewHeight;
   public int visibleCols;
   public int visibleRows;
   public boolean wrapping;

   public TileView(String spriteName, byte[][] tiles, int viewWidth, int viewHeight) throws Exception {
      this.viewWidth = viewWidth;
      this.viewHeight = viewHeight;
      this.tiles = tiles;
      this.loadSprites(spriteName);
      this.computeSizes();
   }

   private void loadSprites(String spriteName) throws Exception {
      if (this.sprites == null) {
         this.sprites = FrameSetLoader.load(spriteName);
         this.sprites.init();
      }
   }

   public void computeSizes() {
      // Frame 1 sets the tile size; the *Fixed fields hold the same sizes shifted left 16 bits as
      // 16.16 values.
      this.tileWidth = this.sprites.frameWidth(1);
      this.tileHeight = this.sprites.frameHeight(1);
      this.halfTileWidth = this.tileWidth / 2;
      this.halfTileHeight = this.tileHeight / 2;
      this.tileWidthFixed = this.tileWidth << 16;
      this.tileHeightFixed = this.tileHeight << 16;
      this.tileCols = this.tiles.length;
      this.tileRows = this.tiles[0].length;
      // The view is clamped to the map's pixel size, so a small map never reports a wider view
      // than it has.
      this.viewWidth = Math.min(this.tileCols * this.tileWidth, this.viewWidth);
      this.viewHeight = Math.min(this.tileRows * this.tileHeight, this.viewHeight);
      // One extra column is added for the partly shown column at each edge: with tileWidth 16, a
      // width of 100 gives 6+2 = 8 columns and a width of 96 gives 6+1 = 7.
      int extraCols = this.viewWidth % this.tileWidth > 0 ? 2 : 1;
      this.visibleCols = this.viewWidth / this.tileWidth + extraCols;
      // Covers every row of the grid, so lastRow always reaches the bottom row.
      this.visibleRows = this.tiles[0].length;
      this.mapCols = this.tileCols;
      this.mapRows = this.tileRows;
      this.mapPixelWidth = this.mapCols * this.tileWidth;
      this.mapPixelHeight = this.mapRows * this.tileHeight;
      this.mapFixedWidth = this.mapPixelWidth << 16;
      this.mapFixedHeight = this.mapPixelHeight << 16;
   }

   public final void setViewPosition(int x, int y) {
      this.viewX = x;
      this.viewY = y;
      // With viewX 40 and tileWidth 16, firstCol is 2; negative positions clamp to 0.
      this.firstCol = Math.max(0, this.viewX / this.tileWidth);
      this.firstRow = Math.max(0, this.viewY / this.tileHeight);
      // With wrapping on, lastCol is not capped at the grid width, because drawTiles folds columns
      // back with col % mapCols.
      this.lastCol = this.wrapping ? this.firstCol + this.visibleCols : Math.min(this.firstCol + this.visibleCols, this.tiles.length);
      this.lastRow = Math.min(this.firstRow + this.visibleRows, this.tiles[0].length);
   }

   public final void drawTiles(Graphics graphics) {
   	int frameCount = this.sprites.frameCount;
      int transform = 0;
      int col = this.firstCol;

      for(int colX = this.viewX; col < this.lastCol; colX += this.tileWidth) {
      	// The first column lands at minus the remainder: with viewX 40 and tileWidth 16 it starts
      	// at -8, then 8, 24 and so on, plus viewOriginX.
      	int screenX = colX - this.viewX - this.viewX % this.tileWidth + GameContext.viewOriginX;
         int mapCol = this.wrapping ? col % this.mapCols : col;
         // Stops the whole draw once a column starts past the right edge of the view.
         if (screenX > this.viewWidth + GameContext.viewOriginX) {
         	return;
         }

         int row = this.firstRow;

         for(int rowY = this.viewY; row < this.lastRow; rowY += this.tileHeight) {
         	int tile;
            // Signed tile bytes are read as 0–255.
            if((tile = this.tiles[mapCol][row]) < 0) {
            	tile += 256;
            }

            // tile numbers past the frame count reuse the frames, drawn flipped
            if(tile >= frameCount) {
            	// With frameCount 10, tile 10 is drawn as frame 1 and tile 12 as frame 3, both
            	// with transform 8192.
            	tile -= frameCount - 1;
               transform = 8192;
            } else {
               transform = 0;
            }

            // Tile 0 is treated as empty and skipped, so frame 0 is never drawn as a tile.
            if(tile != 0) {
            	int screenY = rowY - this.viewY - this.viewY % this.tileHeight + GameContext.viewOriginY;
            	this.sprites.drawFrame(graphics, tile, screenX, screenY, 0xFF000000 | Graphics.TOP | Graphics.LEFT, transform);
            }

            ++row;
         }

         ++col;
      }

   }
}
