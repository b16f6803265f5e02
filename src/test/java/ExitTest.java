/*
 * Runs the game in the emulator through Phone and checks that both ways out of the main menu end
 * the MIDlet.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

public class ExitTest
{
    @Test
    public void exitEndsTheMidlet() throws Exception
    {
        Phone.start();
        // UP is expected to move focus from PLAY to EXIT, which SOFT2 then confirms.
        Phone.tap("UP");
        Phone.tap("SOFT2");
        // the emulator takes the MIDlet down and shows its launcher
        Phone.await(() -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    }

    @Test
    public void cancelEndsTheMidletToo() throws Exception
    {
        Phone.start();
        // The left soft key cancels, so mainMenu gives -1.
        Phone.tap("SOFT1");
        Phone.await(() -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    }
}
