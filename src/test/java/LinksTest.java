/*
 * Starts the game with links.jad and checks the menu links it configures. The links appear in the
 * main menu between PLAY and EXIT. A link opens a menu showing its message; confirming it reports
 * the link's URL through MicroEmulator's Message listeners, and cancelling returns without one.
 * MenuLinks' lookups are checked directly. The listener gathers every message's text into a
 * copy-on-write list, which the test thread reads while waiting.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.ui.Message;

public class LinksTest
{
    private static final List<String> messages = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void start() throws Exception
    {
        Message.addListener((level, title, text, error) -> messages.add(text));
        Phone.start("src/test/resources/links.jad");
    }

    private static String[] items()
    {
        return (String[]) Phone.get(ListMenu.class, Phone.top(), "items");
    }

    @Test
    public void linksStandBetweenPlayAndExitUpToTheFirstBlankEntry()
    {
        // HELP and MAIN MENU are the configured links, shown in upper case, set between PLAY and
        // EXIT.
        assertArrayEquals(new String[] { "PLAY", "HELP", "MAIN MENU", "EXIT" }, items());
    }

    @Test
    public void aLinkShowsItsMessageConfirmHandsOnItsUrlCancelGoesBack() throws Exception
    {
        Activity main = Phone.top();
        // Two DOWNs reach the third row, the MAIN MENU link, and SELECT opens a new ListMenu over
        // the main one.
        Phone.tap("DOWN");
        Phone.tap("DOWN");
        Phone.tap("SELECT");
        Phone.await(() -> Phone.top() != main && Phone.top() instanceof ListMenu);
        Phone.awaitMenu();
        assertEquals("MAIN MENU", ((FramedWidget) Phone.top()).caption);
        // The message is wrapped into rows, so joining them and turning line breaks into spaces
        // gives the words wherever the wrapping fell.
        assertEquals("WORDS FROM ANOTHER PROPERTY", String.join(" ", items()).replace('\n', ' '));
        // SOFT2 confirms, and the link's URL then ends an emulator message.
        Phone.tap("SOFT2");
        Phone.await(() -> messages.stream().anyMatch(m -> m.endsWith(": http://localhost/more")));

        Phone.awaitMenu();
        assertEquals(4, items().length);
        // One DOWN now reaches HELP, so the selection is back on the first row.
        Phone.tap("DOWN");
        Phone.tap("SELECT");
        Phone.await(() -> ((FramedWidget) Phone.top()).caption.equals("HELP"));
        Phone.awaitMenu();
        Phone.tap("SOFT1");
        Phone.await(() -> items().length == 4);
        // After a short pause, only the confirmed link has reported a URL; cancelling HELP added
        // none.
        Thread.sleep(300);
        assertEquals(1, messages.stream().filter(m -> m.contains("http://")).count());
    }

    @Test
    public void valuesResolvePlainFromTheStringsTableOrByReference()
    {
        assertEquals(2, MenuLinks.getCount());
        assertEquals("Help", MenuLinks.getMenu(0));
        assertEquals("MAIN MENU", MenuLinks.getMenu(1));
        assertEquals("Words from another property", MenuLinks.getMessage(1));
        assertEquals("http://localhost/more", MenuLinks.getUrl(1));
        // Index 2 and index -1 both give null.
        assertNull("a blank value ends the list", MenuLinks.getMenu(2));
        assertNull(MenuLinks.getUrl(-1));
    }

    @Test
    public void formatAllPadsWithLeadingZeros()
    {
        // Numbers are padded to three digits, and one with more digits is kept whole.
        assertArrayEquals(new String[] { "007", "120", "1234" }, ScreenFx.formatAll(new int[] { 7, 120, 1234 }, 3));
    }
}
