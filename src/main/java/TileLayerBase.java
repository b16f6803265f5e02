/**
 * A tile map whose tiles carry surfaces: tileIndex gives a tile's surface category (0 for none)
 * and shapeOf that category's surface segment.
 */
public abstract class TileLayerBase extends TileView {
   // map size in 16.16, the unit of PhysicsActor's positions
   public int pixelWidth;
   public int pixelHeight;

   public TileLayerBase(String spriteName, byte[][] tiles, int layerType, boolean wrapX, boolean wrapY, int viewWidth, int viewHeight) throws Exception {
      super(spriteName, tiles, viewWidth, viewHeight);
      this.wrapping = wrapX;
      this.pixelWidth = this.mapFixedWidth;
      this.pixelHeight = this.mapFixedHeight;
   }

   public abstract int categoryOf(int tile);

   public abstract int[] slotOffsets(int category);

   public final int columnOf(int px) {
      return px / this.tileWidth;
   }

   public final int rowOf(int py) {
      return py / this.tileHeight;
   }

   /**
    * Outside the map there is no surface.
    */
   public final int tileIndex(int col, int row) {
      if(col < 0 || row < 0 || col >= this.tileCols || row >= this.tileRows) {
         return 0;
      }

      return this.categoryOf(this.tiles[col][row]);
   }

   public final int[] shapeOf(int index) {
      return this.slotOffsets(index);
   }
}
