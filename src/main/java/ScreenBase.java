/**
 * An actor of the game screen: an Animation moved by PhysicsActor, whose state is the sequence it
 * plays.
 */
public abstract class ScreenBase extends PhysicsActor {

    public static final int STAND = 0;
    public static final int WALK = 1;
    public static final int FALL = 9;

    public ScreenBase(GameContext game, String name, SceneLayer layer) throws Exception {
        super(name, layer);
        // 16.16, like the map size it is taken from at the right edge
        width = getWidth() << 16;
    }

    /**
     * Steps to the next frame, back to the first after the last, which sets finished.
     */
    public void advance() throws Exception {
        if (++frame >= getSequenceLength(sequence)) {
            frame = 0;
            finished = true;
        }
    }

    public final void setState(int state) {
        if (this.state != state) {
            this.state = state;
            setSequence(state);
        }
    }

    /**
     * Stops the actor where it is.
     */
    public void finish() throws Exception {
        resetState();
        speedX = targetSpeedX = fallSpeed = 0;
    }

    /**
     * Standing or walking, by the speed asked for.
     */
    public void updateState() throws Exception {
        setState(targetSpeedX == 0 ? STAND : WALK);
    }
}
