/**
 * Screen object that starts with dirty cleared. positionAt stores the coordinates, updates the
 * position, advances once and then sets state 27; advance and finish only pass on to ScreenBase.
 */
public final class PlayerView extends ScreenBase {
   public PlayerView(GameContext game, String name, SceneLayer layer) throws Exception {
      super(game, name, layer);
      this.dirty = false;
   }

   public final void positionAt(int x, int y) throws Exception {
      this.posX2 = x;
      this.posY2 = y;
      this.updatePosition();
      this.advance();
      this.setState(27);
   }

   public final void advance() throws Exception {
      super.advance();
   }

   public final void finish() throws Exception {
      super.finish();
   }
}
