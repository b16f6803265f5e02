/*
 * Full-screen canvas with one shared instance and static state: a stack of up to ten Activity
 * screens, an optional back buffer and an optional rotated overlay. show creates the instance once
 * and makes it current, and addScreen and removeScreen push and pop screens. paint draws the
 * buffer once per claim, then each active screen from bottom to top, then the overlay turned 270
 * degrees. Key events go only to the top screen, after mapKey turns device codes into game codes.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainCanvas extends FullCanvas {

    // A reference to the global instance of the MainCanvas class
    private static MainCanvas instance = null;
    
    /** Static variables **/
    public static int screenWidth;
    public static int screenHeight;
    
    public static int bufferWidth;
    public static int bufferHeight;
    public static int halfBufferWidth;
    public static int halfBufferHeight;
    
    private static boolean largeScreen;
    
    private static Activity[] screens;
    private static int screenCount;
    
    public static void show()
    {
        if (instance == null) {
            instance = new MainCanvas();
            // The measured size becomes both the screen size and the buffer size. The halves use
            // integer division, so a width of 175 gives 87.
            setScreenSize(screenWidth = instance.getWidth(),
                    screenHeight = instance.getHeight());
            // Only screens at least 176 pixels wide check for a size change on each paint.
            largeScreen = (screenWidth >= 176);
            // The stack holds ten screens, so an eleventh addScreen without a removeScreen throws
            // ArrayIndexOutOfBoundsException.
            MainCanvas.screens = new Activity[10];
            MainCanvas.screenCount = 0;
            MainCanvas.dirty = true;
            backBuffer = null;
            offsetX = offsetY = 0;
            bufferUsed = false;
            showBuffer = false;
            overlayActive = false;
            overlayImage = null;
            overlayGraphics = null;
        }
        
        
		// This runs on every call, so show also brings an existing canvas back to the front.
		Display.getDisplay(AppLink.midlet).setCurrent(instance);
    }
    
    private static void setScreenSize(int width, int height) {
        bufferWidth = width;
        halfBufferWidth = (width / 2);
        bufferHeight = height;
        halfBufferHeight = (height / 2);
    }
    
    /**
     * A size change rebuilds the back buffer at the new size, but only when a buffer already
     * exists.
     */
    private static void checkResize() {
        if (((MainCanvas.screenWidth != instance.getWidth()) || (MainCanvas.screenHeight != instance.getHeight()))) {
            setScreenSize(MainCanvas.screenWidth = instance.getWidth(),
                    MainCanvas.screenHeight = instance.getHeight());
            refreshBuffer();
        }
    }
    
    public static void addScreen(Activity screen) {
        // The newest screen goes on top, and the top screen is the one that receives key events.
        MainCanvas.screens[MainCanvas.screenCount++] = screen;
    }
    
    public static void removeScreen() {
        // Pops the top screen. Called on an empty stack, the index becomes -1 and the array access
        // throws.
        MainCanvas.screens[--MainCanvas.screenCount] = null;
    }
    
    public static void repaintScreen() {
        instance.repaint();
        // serviceRepaints waits for the pending paint, so the frame has been drawn by the time
        // this returns.
        instance.serviceRepaints();
    }
    
    private static boolean dirty;
    
    private static Image backBuffer;
    private static int offsetX;
    private static int offsetY;
    
    private static boolean bufferUsed;
    private static boolean showBuffer;
    
    private static void createBuffer() {
        if (backBuffer == null) {
            // Garbage is collected before the full-screen image is allocated, so memory from a
            // released buffer can be reclaimed first.
            System.gc();
            FrameLoop.sleep(250L);
            backBuffer = Image.createImage(MainCanvas.bufferWidth,MainCanvas.bufferHeight);
            backBuffer.getGraphics();
            setShowBuffer(true);
        }
    }
    
    private static void releaseBuffer() {
        resetBufferUsed();
        backBuffer = null;
        System.gc();
    }
    
    /**
     * Only an existing buffer is recreated. With no buffer, this does nothing.
     */
    private static void refreshBuffer() {
        if (hasBuffer()) {
            releaseBuffer();
            createBuffer();
        }
    }
    
    private static boolean hasBuffer() {
        if (MainCanvas.backBuffer != null) {
            return true;
        }
        return false;
    }
    
    /**
     * Returns true at most once until resetBufferUsed runs, so only one paint can claim the
     * buffer.
     */
    private static boolean consumeBuffer() {
        if (hasBuffer() && !bufferUsed) {
            bufferUsed = true;
            return true;
        }
        return false;
    }
    
    private static void resetBufferUsed() {
        bufferUsed = false;
    }
    
    private static void setShowBuffer(boolean showBuffer) {
        MainCanvas.showBuffer = showBuffer;
    }
    
    private static boolean overlayActive;
    private static Image overlayImage;
    private static Graphics overlayGraphics;
    private static int overlayWidth;
    private static int overlayHeight;
    
    public static boolean isOverlayActive() {
        return MainCanvas.overlayActive;
    }
    
    private static String debugMessage;
    
    private MainCanvas() {

	}

    public final void hideNotify() {
        // On hide, onEnter is called on every screen from top to bottom, and the canvas is marked
        // for a full redraw.
        int numScreens = MainCanvas.screenCount;
        while (--numScreens >= 0) {
            MainCanvas.screens[numScreens].onEnter();
        }
        MainCanvas.dirty = true;
    }
    public final void showNotify()
    {
    }
    
    public final synchronized void paint(Graphics g) {
        try {
            if (largeScreen)
            {
                checkResize();
            }
            // The screen's Graphics is kept because g may be replaced by the overlay's Graphics,
            // and the rotated overlay must be drawn onto the real screen.
            Graphics originalG = g;
            g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
            // The overlay is drawn rotated, so its width matches the screen height
            if (overlayActive && (overlayWidth == screenHeight) && (overlayHeight == screenWidth)) {
                MainCanvas.overlayGraphics.setClip(0, 0,MainCanvas.overlayWidth,MainCanvas.overlayHeight);
                // From here the buffer and the screens draw into the overlay image, which is then
                // drawn rotated onto originalG.
                g = MainCanvas.overlayGraphics;
            }
            
            // The buffer is drawn at the pending offset, and the offset goes back to zero.
            // Resetting the used flag straight away lets the next paint draw the buffer again.
            if (backBuffer != null && showBuffer && consumeBuffer()) {
                g.drawImage(backBuffer, offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
                offsetX = offsetY = 0;
                resetBufferUsed();
            }
            
            // Screens paint bottom to top, so screens pushed later draw over earlier ones.
            // Inactive screens are skipped but stay on the stack.
            for (int i = 0; i < MainCanvas.screenCount; i++) {
                if (MainCanvas.screens[i].active) {
                    MainCanvas.screens[i].paint(g);
                }
            }
            if (overlayActive) {
                // The overlay is turned 270 degrees onto the screen, which is why its sides must be
                // swapped.
                DirectUtils.getDirectGraphics(originalG).drawImage(MainCanvas.overlayImage, 0, 0, Graphics.TOP | Graphics.LEFT, DirectGraphics.ROTATE_270);
            }
            
            MainCanvas.dirty = false;
        } catch (Exception e) {
            // An exception skips the reset of dirty, so it stays set. The debug banner below is
            // still drawn.
            e.printStackTrace();
        }
        // The banner is a 25-pixel strip drawn on g, which may be the overlay's Graphics rather
        // than the screen's.
        if (debugMessage != null) {
            g.setColor(0);
            g.fillRect(0, 0, MainCanvas.screenWidth, 25);
            g.setColor(255);
            g.drawString(debugMessage, 5, 5, Graphics.TOP | Graphics.LEFT);
        }
    }
    
    public final synchronized void keyPressed(int key)
    {
        try
        {
            // A key pressed while the top screen is inactive is dropped, not passed to the screens
            // below.
            if (MainCanvas.screenCount > 0 && MainCanvas.screens[MainCanvas.screenCount - 1].active) {
                MainCanvas.screens[MainCanvas.screenCount - 1].onKeyPress(mapKey(key));
            }
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public final synchronized void keyReleased(int key)
    {
        try
        {
            if (MainCanvas.screenCount > 0 && MainCanvas.screens[MainCanvas.screenCount - 1].active) {
                MainCanvas.screens[MainCanvas.screenCount - 1].onKeyRelease(mapKey(key));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Negative device codes are made positive first, so key -6 maps to 6. Codes 5 to 8, 99, the
     * digits, star and pound keep their value. Any other key maps by game action: UP to 12288,
     * LEFT to 4096, RIGHT to 8192, DOWN to 16384, and anything else to 0.
     */
    private int mapKey(int key) {
		int code = key;
		if(code < 0)
			code = -code;
		switch (code) {
			case 5:
			case 8:
			case KEY_POUND:
			case KEY_STAR:
			case KEY_NUM0:
			case KEY_NUM1:
			case KEY_NUM2:
			case KEY_NUM3:
			case KEY_NUM4:
			case KEY_NUM5:
			case KEY_NUM6:
			case KEY_NUM7:
			case KEY_NUM8:
			case KEY_NUM9:
			case 99:
                return code;
            case 6:
            case 7:
                return code;
            default:
                // The game action is looked up from the original signed key, not from its absolute
                // value.
                switch (getGameAction(key)) {
                    case UP:
                        return 12288;
                    case LEFT:
                        return 4096;
                    case RIGHT:
                        return 8192;
                    case DOWN:
                        return 16384;
                    default:
                        if (key == -5) {
                            return 5;
                        } else if (key == -6) {
                            return 6;
                        } else if (key == -7) {
                            return 7;
                        } else {
                            return 0;
                        }
                }
        }
    }
  
    /**
     * Touch input is ignored; these three pointer handlers do nothing.
     */
    public final void pointerReleased(int x, int y) {
    }

    public final void pointerPressed(int x, int y) {
    }
    
    public final void pointerDragged(int x, int y) {
    }
}
