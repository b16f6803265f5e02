/**
 * Sorts raw tile numbers into categories and gives fixed-point segment offsets for tiles that have
 * one. categoryOf maps a tile byte to a category. orientationOf turns that category into none,
 * standard or category 12's own kind. slotOffsets builds four 16.16 values ordered like the
 * SHAPE_X1..SHAPE_Y2 indices 0 to 3.
 */
public final class SceneLayer extends TileLayerBase {
   public static int SHAPE_X1 = 0;
   public static int SHAPE_Y1 = 1;
   public static int SHAPE_X2 = 2;
   public static int SHAPE_Y2 = 3;

   public SceneLayer(String spriteName, byte[][] tiles, int layerType, boolean wrapX, boolean wrapY, int viewWidth, int viewHeight) throws Exception {
      super(spriteName, tiles, layerType, wrapX, wrapY, viewWidth, viewHeight);
   }

   public final int categoryOf(int tile) {
      // Tile bytes are signed, so adding 256 maps -1 to 255; any tile not listed falls to category
      // 0.
      if (tile < 0) {
      	tile += 256;
      }

      switch(tile) {
      case 1:
         return 1;
      case 2:
      case 22:
      case 23:
         return 2;
      case 3:
         return 3;
      case 4:
      case 11:
      case 20:
      case 24:
      case 25:
         return 4;
      case 5:
         return 5;
      case 6:
      case 14:
         return 6;
      case 7:
         return 9;
      case 8:
      case 9:
      case 12:
      case 15:
      case 21:
      default:
         return 0;
      case 10:
         return 10;
      case 13:
         return 13;
      case 16:
         return 7;
      case 17:
         return 12;
      case 18:
      case 19:
         return 8;
      }
   }

   private static int orientationOf(int category) {
      if (category == 0) {
         return 0;
      } else {
         return category == 12 ? 2 : 1;
      }
   }

   /**
    * Returns null for category 0. Otherwise the segment spans the full tile width at a quarter
    * tile height from the top, or that far up from the bottom for category 12. With 16x16 tiles
    * this gives {0, 4<<16, 16<<16, 4<<16}, or 12<<16 for both y values in category 12.
    */
   public final int[] slotOffsets(int category) {
      int orientation;
      if ((orientation = orientationOf(category)) == 0) {
         return null;
      } else {
      	int width = this.tileWidth;
         int top;
         int bottom = top = this.halfTileHeight / 2;
         if (orientation == 2) {
            bottom = top = this.tileHeight - this.halfTileHeight / 2;
         }

         return new int[]{0, top << 16, width << 16, bottom << 16};
      }
   }
}
