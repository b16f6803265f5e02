/*
 * Base for a modal screen: runScreen registers it with MainCanvas.addScreen, clears active and
 * runs the subclass's blocking execute, and the finally block calls MainCanvas.removeScreen even
 * when execute throws. tick only asks MainCanvas to repaint.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Activity
{
    public boolean active;

    // ---- lifecycle ----

    public final void runScreen() throws Exception
    {
        MainCanvas.addScreen(this);

        try
        {
            active = false;
            execute();
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            MainCanvas.removeScreen();
        }
    }

    public static void tick()
    {
        MainCanvas.repaintScreen();
    }

    public void onEnter()
    {
    }

    public abstract void execute() throws Exception;

    public abstract void paint(Graphics g) throws Exception;

    // ---- input ----

    public abstract void onKeyPress(int key) throws Exception;

    public void onKeyRelease(int key) throws Exception
    {
    }
}
