/*
 * Starts the game and drives its main menu, reading selectedIndex by reflection. The checks cover
 * the soft-key colours on the bottom row, moving and wrapping in the two-row menu, repeating while
 * a key is held, and SELECT on PLAY opening the game screen.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainMenuTest
{
    private static int selected(Activity menu)
    {
        return (Integer) Phone.get(ListMenu.class, menu, "selectedIndex");
    }

    private static int pixel(int[] screen, int x, int y)
    {
        return screen[y * MainCanvas.bufferWidth + x];
    }

    @Test
    public void keysMoveWrapRepeatAndConfirm() throws Exception
    {
        Phone.start();
        Activity menu = Phone.top();

        // systemButtons: cancel on the left soft key, fire in the middle, confirm on the right
        int[] screen = Phone.screen();
        // Each probe lies three pixels above the bottom, on the left, in the middle and on the
        // right.
        int bottom = MainCanvas.bufferHeight - 3;
        assertEquals(0xc00000, pixel(screen, 5, bottom));
        assertEquals(0x0060ff, pixel(screen, MainCanvas.halfBufferWidth, bottom));
        assertEquals(0x00a000, pixel(screen, MainCanvas.bufferWidth - 5, bottom));

        Phone.tap("DOWN");
        Phone.await(() -> selected(menu) == 1);
        // With two rows, a second DOWN wraps back to 0 and UP wraps to 1; key 2 moves up like UP.
        Phone.tap("DOWN");
        Phone.await(() -> selected(menu) == 0);
        Phone.tap("UP");
        Phone.await(() -> selected(menu) == 1);
        Phone.tap("2");
        Phone.await(() -> selected(menu) == 0);

        // held, the key moves again every fifth pass
        Phone.hold("8");
        // Held key 8 moves down, then wraps back to 0.
        Phone.await(() -> selected(menu) == 1);
        Phone.await(() -> selected(menu) == 0);
        Phone.release("8");
        // The pause lets the release take effect before SELECT.
        Thread.sleep(300);

        // PLAY opens the game screen
        Phone.tap("SELECT");
        Phone.await(() -> Phone.top() instanceof GameContext);
    }
}
