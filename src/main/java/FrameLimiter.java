/**
 * Holds a loop to one pass per frame time: begin at the top of the pass, waitFrame at its end.
 */
public final class FrameLimiter {

    private static final Stopwatch clock = new Stopwatch();

    public static void begin() {
        clock.reset();
    }

    public static void waitFrame(int ms) {
        clock.pause(ms);
    }
}
