/*
 * Starting the game must leave MainCanvas as the display's current screen, with the main menu on
 * top holding only PLAY and EXIT under GAME.jad.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class StartTest
{
    @Test
    public void startShowsMainMenuOnTheFullScreenCanvas() throws Exception
    {
        Phone.start();
        assertSame(MainCanvas.class, Display.getDisplay(AppLink.midlet).getCurrent().getClass());
        FramedWidget menu = (FramedWidget) Phone.top();
        assertEquals("MAIN MENU", menu.caption);
        assertArrayEquals(new String[] { "PLAY", "EXIT" }, (String[]) Phone.get(ListMenu.class, menu, "items"));
    }
}
