import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows MainCanvas and runs the game's flow on a thread of its own.
 */
public final class Game extends MIDlet implements Runnable {

    /**
     * ListMenu handles keys only while this is 0; key presses and releases set it to 0.
     */
    public static int inputReady;

    private Thread flow;

    public void startApp() {
        AppLink.midlet = this;
        MainCanvas.show();
        if (flow == null) {
            flow = new Thread(this);
            flow.start();
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    /**
     * Shared art, colours and the record store, then the main menu until EXIT or cancel.
     */
    public void run() {
        try {
            FramedWidget.loadResources();
            ListMenu.setColors(0x000040, 0x3050a0, 0xffffff);
            RecordStorage.open();
            while (mainMenu() == 0) {
                // PLAY: the level choice comes here
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyDestroyed();
    }

    /**
     * Strings 1 and 2 of the table are PLAY and EXIT, string 0 the caption. Gives the row chosen,
     * or -1 on cancel.
     */
    private int mainMenu() throws Exception {
        // Soft-key icons: systemButtons frame 1 cancels on the left, 2 is fire, 0 confirms on the
        // right.
        return ListMenu.showMenuFromResourceIds(TextRenderer.resourceString(0, 0), new int[] {1, 2},
                MainCanvas.halfBufferWidth, MainCanvas.halfBufferHeight,
                MainCanvas.bufferWidth - 16, MainCanvas.bufferHeight - 40, 3, 0, 1, 2, 0);
    }
}
