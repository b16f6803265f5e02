import javax.microedition.lcdui.Graphics;

/**
 * The game screen.
 */
public final class GameContext extends Activity
{
    // ---- level header, read by LevelLoader ----

    public static int headerA;
    public static int headerB;
    public static int headerC;
    public static int[] headerValues = new int[8];

    // ---- world ----

    public static int gravity;
    public static int viewOriginX;
    public static int viewOriginY;
    public static int scrollX;
    public static int scrollY;

    public static FrameSet animation;
    public static FrameSet slidingFrames;
    public static FrameSet wideFrames;
    public static FrameSet stackedFrames;

    public SceneLayer tileLayer;

    // ---- level choice ----

    public int highlightValue;
    public int focusEnabled;

    public void execute() throws Exception
    {
    }

    public void paint(Graphics g) throws Exception
    {
    }

    public void onKeyPress(int key) throws Exception
    {
    }
}
