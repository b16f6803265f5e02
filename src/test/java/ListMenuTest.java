/*
 * Runs ListMenu's static show methods on the bare MenuHost MIDlet, which only shows MainCanvas.
 * Each call returns only once a choice is made, so choose runs it on its own thread while the test
 * taps keys and reads the rows the menu shows. It also checks how TextRenderer wraps and measures
 * text.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

public class ListMenuTest
{
    /**
     * Holds the rows of the last menu choose opened; it is read before any key is tapped.
     */
    private static String[] items;

    @BeforeClass
    public static void host() throws Exception
    {
        Phone.run("MenuHost", "GAME.jad");
        // Waits until MenuHost's startApp has run and the canvas has a size.
        Phone.await(() -> AppLink.midlet instanceof MenuHost && MainCanvas.bufferWidth > 0);
    }

    /** Runs a menu on a thread of its own, taps the keys, and gives what it returned. */
    private static int choose(Callable<Integer> menu, String... keys) throws Exception
    {
        FutureTask<Integer> task = new FutureTask<>(menu);
        new Thread(task).start();
        // Keys are tapped only after the menu is open and taking them.
        Phone.awaitMenu();
        items = (String[]) Phone.get(ListMenu.class, Phone.top(), "items");
        for (String key : keys)
        {
            Phone.tap(key);
        }
        // The 10-second limit makes a menu that never returns fail with a TimeoutException.
        return task.get(10, TimeUnit.SECONDS);
    }

    private static int letters(String... keys) throws Exception
    {
        return choose(() -> ListMenu.showMenu("T", new String[] { "a", "b", "c" }, new int[] { 10, 20, 30 },
            88, 110, 160, 200, 3, 0, true, 1, 2, 0), keys);
    }

    @Test
    public void optionIdsAreReturnedAndCancelGivesMinusOne() throws Exception
    {
        // Focus starts on "a": UP wraps to "c" and key 5 confirms it, giving 30. DOWN then SELECT
        // gives 20, and SOFT1 cancels with -1. The rows are shown in upper case.
        assertEquals(30, letters("UP", "5"));
        assertArrayEquals(new String[] { "A", "B", "C" }, items);
        assertEquals(20, letters("DOWN", "SELECT"));
        assertEquals(-1, letters("DOWN", "SOFT1"));
    }

    @Test
    public void resourceIdsLabelTheRowsAndTheRowIsReturned() throws Exception
    {
        // Resource ids 2 and 1 label the rows EXIT and PLAY; DOWN then SOFT2 returns row 1, not
        // its id.
        assertEquals(1, choose(() -> ListMenu.showMenuFromResourceIds(null, new int[] { 2, 1 },
            88, 110, 160, 200, 3, 0, 1, 2, 0), "DOWN", "SOFT2"));
        assertArrayEquals(new String[] { "EXIT", "PLAY" }, items);
    }

    @Test
    public void textWrapsAtSpacesAndHeightsCountTheLines() throws Exception
    {
        TextRenderer.setFont(ResourceNames.FONT_NAMES[0]);
        int line = TextRenderer.textHeight("X");
        int width = TextRenderer.textWidth("ONE TWO");

        // A box exactly as wide as "ONE TWO" breaks at spaces. The height is three line heights,
        // and the width is that of the widest line.
        String wrapped = TextRenderer.wrap("ONE TWO THREE FOUR", width);
        assertEquals("ONE TWO\nTHREE\nFOUR", wrapped);
        assertEquals(3 * line, TextRenderer.textHeight(wrapped));
        assertEquals(width, TextRenderer.textWidth(wrapped));
        assertEquals("a word wider than the box stays whole", "ABCDEFGHIJ", TextRenderer.wrap("ABCDEFGHIJ", 5));

        // a long label in a narrow menu takes two lines, and its row grows with them
        assertEquals(0, choose(() -> ListMenu.showTextMenu(null, new String[] { "ONE TWO THREE", "X" },
            88, 110, width + 40, 200, 3, 0, 1, 2, 0), "SELECT"));
        // The row keeps its wrapped label, line break included.
        assertEquals("ONE TWO\nTHREE", items[0]);
    }
}
