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
            for (int choice = mainMenu(); choice != EXIT && choice != -1; choice = mainMenu()) {
                if (choice == PLAY) {
                    new GameContext().runScreen();
                } else {
                    showLink(choice - LINK);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyDestroyed();
    }

    // Option ids: PLAY and EXIT are their strings' ids, link i is LINK + i.
    private static final int PLAY = 1;
    private static final int EXIT = 2;
    private static final int LINK = 10;

    /**
     * PLAY, the links of the application descriptor, EXIT; string 0 is the caption. Gives the
     * chosen option's id, or -1 on cancel.
     */
    private int mainMenu() throws Exception {
        int links = MenuLinks.getCount();
        String[] labels = new String[links + 2];
        int[] ids = new int[links + 2];
        labels[0] = TextRenderer.resourceString(0, PLAY);
        ids[0] = PLAY;
        for (int i = 0; i < links; i++) {
            labels[i + 1] = MenuLinks.getMenu(i);
            ids[i + 1] = LINK + i;
        }
        labels[links + 1] = TextRenderer.resourceString(0, EXIT);
        ids[links + 1] = EXIT;
        // Soft-key icons: systemButtons frame 1 cancels on the left, 2 is fire, 0 confirms on the
        // right.
        return ListMenu.showMenu(TextRenderer.resourceString(0, 0), labels, ids,
                MainCanvas.halfBufferWidth, MainCanvas.halfBufferHeight,
                MainCanvas.bufferWidth - 16, MainCanvas.bufferHeight - 40, 3, 0, true, 1, 2, 0);
    }

    /**
     * The link's message under its label; confirming hands its URL to the phone.
     */
    private void showLink(int link) throws Exception {
        if (ListMenu.showTextMenu(MenuLinks.getMenu(link), new String[] {MenuLinks.getMessage(link)},
                MainCanvas.halfBufferWidth, MainCanvas.halfBufferHeight,
                MainCanvas.bufferWidth - 16, MainCanvas.bufferHeight - 40, 3, 0, 1, 2, 0) == 0) {
            platformRequest(MenuLinks.getUrl(link));
        }
    }
}
