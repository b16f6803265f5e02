/*
 * Places a tile-anchored sprite whose type picks its pixel anchor, its frame set and its frame.
 * The constructor turns a tile column and row into an anchor with computeX and computeY, and picks
 * a frame with computeSpriteIndex. All three switch on the same type groups: 2–8, 10–12, 13–15 and
 * 16–21, with 9 and any other type giving 0. draw subtracts the shared GameContext scroll offsets
 * to get screen positions. Only types 2–8 use animOffset, which animate grows only after something
 * outside sets animating to true.
 */
import javax.microedition.lcdui.Graphics;

public final class AnimatedSprite2 extends FrameAnimator {
   private GameContext game;
   /**
    * Frame within the type's frame set, counted from the first type of its group.
    */
   public int spriteIndex;
   public int tileCol;
   public int tileRow;
   /**
    * Pixels added to animOffset per animate call; fixed at 4 here.
    */
   private int animSpeed;
   /**
    * Starts false; animate does nothing until it is set true, and it clears itself once the slide
    * has run its full height.
    */
   public boolean animating;
   /**
    * Extra downward pixels for types 2–8, added to the drawn y; it is not reset when the slide
    * stops.
    */
   private int animOffset;

   public AnimatedSprite2(GameContext game, int type, int col, int row) throws Exception {
      this.game = game;
      // type must be set before the position and frame helpers below, because all three switch on
      // it.
      this.type = type;
      this.tileCol = col;
      this.tileRow = row;
      this.posX = this.computeX(col);
      this.posY = this.computeY(row);
      this.dirty = true;
      this.animating = false;
      this.spriteIndex = this.computeSpriteIndex();
      this.animSpeed = 4;
      this.animOffset = 0;
   }

   /**
    * Returns the horizontal centre of the tile column; types 13–15 anchor one column further left.
    * With tileWidth 16 and col 3, type 2 gives 3*16+8 = 56 and type 14 gives 2*16+8 = 40.
    */
   private int computeX(int col) {
      switch(this.type) {
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
         return col * this.game.tileLayer.tileWidth + this.game.tileLayer.halfTileWidth;
      case 9:
      default:
         return 0;
      case 10:
      case 11:
      case 12:
         return col * this.game.tileLayer.tileWidth + this.game.tileLayer.halfTileWidth;
      case 13:
      case 14:
      case 15:
         return (col - 1) * this.game.tileLayer.tileWidth + this.game.tileLayer.halfTileWidth;
      case 16:
      case 17:
      case 18:
      case 19:
      case 20:
      case 21:
         return col * this.game.tileLayer.tileWidth + this.game.tileLayer.halfTileWidth;
      }
   }

   /**
    * Returns the row top plus a quarter tile height (halfTileHeight / 2); types 10–12 sit one row
    * higher and 13–15 two rows higher. With tileHeight 16 and row 5, type 2 gives 80+4 = 84, type
    * 11 gives 64+4 = 68 and type 14 gives 48+4 = 52.
    */
   private int computeY(int row) {
      switch(this.type) {
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
         return row * this.game.tileLayer.tileHeight + this.game.tileLayer.halfTileHeight / 2;
      case 9:
      default:
         return 0;
      case 10:
      case 11:
      case 12:
         return (row - 1) * this.game.tileLayer.tileHeight + this.game.tileLayer.halfTileHeight / 2;
      case 13:
      case 14:
      case 15:
         return (row - 2) * this.game.tileLayer.tileHeight + this.game.tileLayer.halfTileHeight / 2;
      case 16:
      case 17:
      case 18:
      case 19:
      case 20:
      case 21:
         return row * this.game.tileLayer.tileHeight + this.game.tileLayer.halfTileHeight / 2;
      }
   }

   /**
    * Subtracts the first type of the group, so type 5 gives 3 and type 21 gives 5. Types 10–15
    * share the base 10, so type 13 gives 3 even though its position follows different rules from
    * 10–12.
    */
   private int computeSpriteIndex() {
      switch(this.type) {
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
         return this.type - 2;
      case 9:
      default:
         return 0;
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
         return this.type - 10;
      case 16:
      case 17:
      case 18:
      case 19:
      case 20:
      case 21:
         return this.type - 16;
      }
   }

   /**
    * Stops once the offset passes the height of the last sliding frame. With a height of 20 and
    * speed 4, the offset goes 4, 8, 12, 16, 20, 24, and the sixth call clears animating because 20
    * is not greater than 20.
    */
   public final void animate() {
      if(this.animating) {
         this.animOffset += this.animSpeed;
         if(this.animOffset > GameContext.slidingFrames.frameHeight(GameContext.slidingFrames.frameCount - 1)) {
            this.animating = false;
         }
      }

   }

   public final void draw(Graphics graphics) {
      switch(this.type) {
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
         // While sliding, the clip is a band one last-frame height tall that ends at the anchor's
         // screen y. Frames pushed down by animOffset leave that band and disappear.
         if(this.animating) {
            graphics.setClip(0, this.posY - GameContext.scrollY - GameContext.slidingFrames.frameHeight(GameContext.slidingFrames.frameCount - 1), MainCanvas.bufferWidth, GameContext.slidingFrames.frameHeight(GameContext.slidingFrames.frameCount - 1));
         }

         // The last frame is drawn as a base; the sprite's own frame is drawn 2 pixels higher over
         // it, and both are bottom-anchored.
         GameContext.slidingFrames.drawFrame(graphics, GameContext.slidingFrames.frameCount - 1, this.posX - GameContext.scrollX, this.posY - GameContext.scrollY + this.animOffset, 0xFF000000 | Graphics.BOTTOM | Graphics.HCENTER, 0);
         GameContext.slidingFrames.drawFrame(graphics, this.spriteIndex, this.posX - GameContext.scrollX, this.posY - 2 - GameContext.scrollY + this.animOffset, 0xFF000000 | Graphics.BOTTOM | Graphics.HCENTER, 0);
         // Restores the full buffer clip even when no clip was set, so later drawing is never cut
         // to the band.
         graphics.setClip(0, 0, MainCanvas.bufferWidth, MainCanvas.bufferHeight);
         return;
      case 10:
      case 11:
      case 12:
         // Types 10–12 draw the base-plus-frame pair at the anchor and again one tile to the
         // right.
         GameContext.wideFrames.drawFrame(graphics, GameContext.wideFrames.frameCount - 1, this.posX - GameContext.scrollX, this.posY - GameContext.scrollY, 0xFF000000 | Graphics.VCENTER | Graphics.HCENTER, 0);
         GameContext.wideFrames.drawFrame(graphics, this.spriteIndex, this.posX - GameContext.scrollX, this.posY - GameContext.scrollY, 0xFF000000 | Graphics.VCENTER | Graphics.HCENTER, 0);
         GameContext.wideFrames.drawFrame(graphics, GameContext.wideFrames.frameCount - 1, this.posX + this.game.tileLayer.tileWidth - GameContext.scrollX, this.posY - GameContext.scrollY, 0xFF000000 | Graphics.VCENTER | Graphics.HCENTER, 0);
         GameContext.wideFrames.drawFrame(graphics, this.spriteIndex, this.posX + this.game.tileLayer.tileWidth - GameContext.scrollX, this.posY - GameContext.scrollY, 0xFF000000 | Graphics.VCENTER | Graphics.HCENTER, 0);
         return;
      case 13:
      case 14:
      case 15:
         // Types 13–15 repeat the pair two tiles to the right, which balances the one-column left
         // shift in computeX.
         GameContext.wideFrames.drawFrame(graphics, GameContext.wideFrames.frameCount - 1, this.posX - GameContext.scrollX, this.posY - GameContext.scrollY, 0xFF000000 | Graphics.VCENTER | Graphics.HCENTER, 0);
         GameContext.wideFrames.drawFrame(graphics, this.spriteIndex, this.posX - GameContext.scrollX, this.posY - GameContext.scrollY, 0xFF000000 | Graphics.VCENTER | Graphics.HCENTER, 0);
         GameContext.wideFrames.drawFrame(graphics, GameContext.wideFrames.frameCount - 1, this.posX + 2 * this.game.tileLayer.tileWidth - GameContext.scrollX, this.posY - GameContext.scrollY, 0xFF000000 | Graphics.VCENTER | Graphics.HCENTER, 0);
         GameContext.wideFrames.drawFrame(graphics, this.spriteIndex, this.posX + 2 * this.game.tileLayer.tileWidth - GameContext.scrollX, this.posY - GameContext.scrollY, 0xFF000000 | Graphics.VCENTER | Graphics.HCENTER, 0);
         break;
      case 16:
      case 17:
      case 18:
      case 19:
      case 20:
      case 21:
         // The base is bottom-anchored at posY, so its top lies at posY minus its height. The
         // sprite frame is top-anchored at that same y, so both share one top edge.
         GameContext.stackedFrames.drawFrame(graphics, GameContext.stackedFrames.frameCount - 1, this.posX - GameContext.scrollX, this.posY - GameContext.scrollY, 0xFF000000 | Graphics.BOTTOM | Graphics.HCENTER, 0);
         GameContext.stackedFrames.drawFrame(graphics, this.spriteIndex, this.posX - GameContext.scrollX, this.posY - GameContext.stackedFrames.frameHeight(GameContext.stackedFrames.frameCount - 1) - GameContext.scrollY, 0xFF000000 | Graphics.TOP | Graphics.HCENTER, 0);
      }

   }
}
