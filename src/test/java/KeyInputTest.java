/*
 * Checks the life of a KeyInput row. pass does what a game-thread reader does: it counts each row
 * as seen and then flushes.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

public class KeyInputTest
{
    @Before
    public void empty()
    {
        KeyInput.clear();
    }

    /** One reader pass: counts every row, then flushes. */
    private static void pass()
    {
        for (int[] row : KeyInput.events)
        {
            ++row[2];
        }
        KeyInput.flush();
    }

    @Test
    public void aTapReleasedBeforeAnyPassIsSeenOnceThenDropped()
    {
        KeyInput.press(53);
        KeyInput.release(53);
        // The released tap keeps its row with count 0 until a pass sees it.
        assertArrayEquals(new int[] { 53, KeyInput.RELEASED, 0 }, KeyInput.events[0]);
        pass();
        // After one pass its count is 1, so flush drops it.
        assertEquals(0, KeyInput.events.length);
    }

    @Test
    public void aHeldKeyStaysOneRowCountingPassesUntilReleased()
    {
        KeyInput.press(56);
        pass();
        // Pressing a key that is already held adds no second row.
        KeyInput.press(56);
        pass();
        assertEquals(1, KeyInput.events.length);
        // Two passes give a count of 2 while the key is held.
        assertArrayEquals(new int[] { 56, KeyInput.HELD, 2 }, KeyInput.events[0]);
        KeyInput.release(56);
        pass();
        assertEquals(0, KeyInput.events.length);
    }

    @Test
    public void clearDropsHeldKeys()
    {
        KeyInput.press(50);
        KeyInput.press(56);
        // clear drops rows even while they are still HELD.
        KeyInput.clear();
        assertEquals(0, KeyInput.events.length);
    }
}
