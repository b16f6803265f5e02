/**
 * Measures milliseconds since the last reset.
 */
public final class Stopwatch {

    private long start = System.currentTimeMillis();

    public void reset() {
        start = System.currentTimeMillis();
    }

    public int elapsed() {
        return (int) (System.currentTimeMillis() - start);
    }

    /**
     * Sleeps until ms have passed since the last reset; yields at least once.
     */
    public void pause(long ms) {
        FrameLoop.sleep(Math.max(1L, ms - elapsed()));
    }
}
