import javax.microedition.midlet.MIDlet;

/**
 * A bare MIDlet for tests that run ListMenu on their own: it only shows MainCanvas.
 */
public class MenuHost extends MIDlet
{
    protected void startApp()
    {
        AppLink.midlet = this;
        MainCanvas.show();
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
    }
}
