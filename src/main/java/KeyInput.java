/**
 * Key queue filled on the phone's event thread and read on the game thread. Each row of events is
 * {key, HELD or RELEASED, times seen}; readers count their passes in column 2 and call flush.
 */
public final class KeyInput
{
    public static final int HELD = -1002;
    public static final int RELEASED = -1003;

    // Rows are only appended or dropped by replacing the whole array, so a reader walking the old
    // array never loses its place.
    public static int[][] events = new int[0][];

    public static synchronized void press(int key)
    {
        for (int i = 0; i < events.length; ++i)
        {
            if (events[i][0] == key && events[i][1] == HELD)
            {
                return;
            }
        }

        int[][] grown = new int[events.length + 1][];
        System.arraycopy(events, 0, grown, 0, events.length);
        grown[events.length] = new int[] { key, HELD, 0 };
        events = grown;
    }

    public static synchronized void release(int key)
    {
        for (int i = 0; i < events.length; ++i)
        {
            if (events[i][0] == key && events[i][1] == HELD)
            {
                events[i][1] = RELEASED;
            }
        }
    }

    public static synchronized void clear()
    {
        events = new int[0][];
    }

    /**
     * Drops released rows that a reader has seen; a tap released before any pass stays for one.
     */
    public static synchronized void flush()
    {
        int kept = 0;
        int[][] rows = new int[events.length][];

        for (int i = 0; i < events.length; ++i)
        {
            if (events[i][1] != RELEASED || events[i][2] == 0)
            {
                rows[kept++] = events[i];
            }
        }

        events = new int[kept][];
        System.arraycopy(rows, 0, events, 0, kept);
    }
}
