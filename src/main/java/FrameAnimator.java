/**
 * Steps through byte-array frame sequences, with one array per sequence in frames. startSequence
 * picks a sequence and rewinds it, and advance, also reached through tick, moves one step,
 * wrapping to 0 and setting finished at the end. currentFrame reads the current entry as its
 * magnitude. With no frames set, advance does nothing and currentFrame returns 0.
 */
public class FrameAnimator extends Sprite {
   public int type;
   public byte[][] frames;

   public FrameAnimator() throws Exception {
      this.reset();
   }

   public final void reset() throws Exception {
      super.reset();
      this.frames = null;
   }

   public final void setFrames(byte[][] frames, int sequence) {
      this.frames = frames;
      this.startSequence(sequence);
   }

   public final void startSequence(int sequence) {
      this.sequence = sequence;
      this.frame = 0;
      this.finished = false;
   }

   /**
    * For a sequence of length 3, frame goes 1, 2, then wraps to 0 with finished true; the next
    * call clears finished again.
    */
   public final void advance() {
      if(this.frames != null) {
         ++this.frame;
         if(this.frame < this.frames[this.sequence].length) {
            this.finished = false;
         } else {
            this.finished = true;
            this.frame = 0;
         }

      }
   }

   public final int currentFrame() throws Exception {
      try {
         if(this.frames == null) {
            return 0;
         } else {
            int value;
            // A negative entry counts as its magnitude, so -3 yields frame 3; any exception from a
            // bad sequence or frame index is printed and rethrown.
            if((value = this.frames[this.sequence][this.frame]) < 0) {
               value = -value;
            }

            return value;
         }
      } catch (Exception e) {
         e.printStackTrace();
         throw e;
      }
   }

   public final void tick() {
      this.advance();
   }
}
