/*
 * Loads a level resource into a column-major tile grid, GameContext header values and a list of
 * three-byte entries. It then wraps the grid in a SceneLayer for drawing. The constructor runs
 * init, which reads the stream, stores the grid in the shared static tileData, then builds layer
 * from it. setPosition and draw hand straight on to that layer.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class LevelLoader {
   private String title;
   private String resourcePath;
   public SceneLayer layer;
   public int[][] entries;
   public static byte[][] tileData;

   public LevelLoader(String resourcePath, String title, int viewWidth, int viewHeight) throws Exception {
      this.resourcePath = resourcePath;
      this.title = title;
      this.init(viewWidth, viewHeight);
   }

   private void init(int viewWidth, int viewHeight) throws Exception {
      tileData = this.readTiles(this.resourcePath);
      this.layer = new SceneLayer(this.title, tileData, 0, false, false, viewWidth, viewHeight);
      ScreenFx.showMessage("1");
   }

   /**
    * The stream holds an ignored int, the column count, the row count, three header ints and one
    * int per headerValues slot. Then come cols*rows tile bytes, an entry count, and three bytes
    * per entry.
    */
   private byte[][] readTiles(String path) throws Exception {
      DataInputStream stream = FrameLoop.openResource(path);
      stream.readInt();
      int cols = stream.readInt();
      int rows = stream.readInt();
      GameContext.headerA = stream.readInt();
      GameContext.headerB = stream.readInt();
      GameContext.headerC = stream.readInt();

      for(int i = 0; i < GameContext.headerValues.length; ++i) {
         GameContext.headerValues[i] = stream.readInt();
      }

      // The grid is indexed [col][row], matching the layout TileView expects, even though the
      // bytes arrive row by row.
      byte[][] tiles = new byte[cols][rows];

      // tile bytes are stored row by row
      for(int row = 0; row < rows; ++row) {
         for(int col = 0; col < cols; ++col) {
            tiles[col][row] = stream.readByte();
         }
      }

      // Each entry keeps three signed bytes, so its values range from -128 to 127.
      this.entries = new int[stream.readInt()][3];

      for(int i = 0; i < this.entries.length; ++i) {
         this.entries[i][0] = stream.readByte();
         this.entries[i][1] = stream.readByte();
         this.entries[i][2] = stream.readByte();
      }

      stream.close();
      System.gc();
      return tiles;
   }

   public final void setPosition(int x, int y) {
      this.layer.setViewPosition(x, y);
   }

   public final void draw(Graphics graphics) {
      this.layer.drawTiles(graphics);
   }
}
