/*
 * Checks that the chosen level survives a restart. The record store goes to a file under a fresh
 * temporary user.home. The test picks the second level, plays it, leaves, exits the game until the
 * emulator's Launcher is current, then starts again and expects the strip to open on that level.
 */
import static org.junit.Assert.assertEquals;

import java.nio.file.Files;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

public class SavingTest
{
    @Test
    public void theNextStartOpensTheStripAtTheLevelPicked() throws Exception
    {
        // Both settings must come before Phone.start, so that the store is a file in the new
        // directory.
        System.setProperty("user.home", Files.createTempDirectory("phone").toString());
        Phone.rms = "file";
        Phone.start();
        Phone.tap("SELECT");
        Phone.await(() -> Phone.top() instanceof GameContext && Phone.top().active);
        Phone.tap("RIGHT");
        Phone.await(() -> ((GridView) Phone.get(GameContext.class, Phone.top(), "strip")).focusIndex == 1);
        Phone.tap("SELECT");
        Phone.await(() -> ScreenFx.fadeState == 2);
        // SOFT1 leaves the level, and SOFT1 on the main menu then ends the game.
        Phone.tap("SOFT1");
        Phone.awaitMenu();
        Phone.tap("SOFT1");
        Phone.await(() -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);

        Phone.start();
        Phone.tap("SELECT");
        Phone.await(() -> Phone.top() instanceof GameContext && Phone.top().active);
        assertEquals(1, ((GridView) Phone.get(GameContext.class, Phone.top(), "strip")).focusIndex);
    }
}
