import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * The tests' phone: MicroEmulator's Headless runs the Game MIDlet from the system class path, so a
 * test sees the game's own statics; keys go in through the emulator's buttons.
 */
final class Phone
{
    /** Where the record store lives: "memory", or "file" under user.home. */
    static String rms = "memory";

    static void run(String midlet, String jad) throws Exception
    {
        org.microemu.app.Headless.main(new String[] {
            "--rms", rms, "--appclassloader", "system", midlet, "--propertiesjad", jad });
    }

    /** Starts the game and waits for its main menu. */
    static void start(String jad) throws Exception
    {
        run("Game", jad);
        awaitMenu();
    }

    /** Waits for a ListMenu that has opened and takes keys. */
    static void awaitMenu() throws InterruptedException
    {
        await(() -> top() instanceof ListMenu && ((FramedWidget) top()).state == 2 && phase(top()) == 1);
    }

    static void start() throws Exception
    {
        start("GAME.jad");
    }

    /** Presses and releases a button of the phone: UP, DOWN, LEFT, RIGHT, SELECT, SOFT1, SOFT2, 0-9. */
    static void tap(String button) throws Exception
    {
        hold(button);
        Thread.sleep(150);
        release(button);
        Thread.sleep(150);
    }

    static void hold(String button)
    {
        input().buttonPressed(button(button), '\0');
    }

    static void release(String button)
    {
        input().buttonReleased(button(button), '\0');
    }

    private static J2SEInputMethod input()
    {
        return (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
    }

    private static J2SEButton button(String name)
    {
        for (Object b : DeviceFactory.getDevice().getButtons())
        {
            if (((J2SEButton) b).getName().equals(name))
            {
                return (J2SEButton) b;
            }
        }
        for (Object b : DeviceFactory.getDevice().getSoftButtons())
        {
            if (((J2SEButton) b).getName().equals(name))
            {
                return (J2SEButton) b;
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** The screen that gets the keys: the top of MainCanvas's stack. */
    static Activity top() 
    {
        Activity[] stack = (Activity[]) get(MainCanvas.class, null, "screens");
        int count = (Integer) get(MainCanvas.class, null, "screenCount");
        return stack == null || count == 0 ? null : stack[count - 1];
    }

    static int phase(Activity menu)
    {
        return (Integer) get(ListMenu.class, menu, "phase");
    }

    static Object get(Class<?> type, Object owner, String field)
    {
        try
        {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            return f.get(owner);
        }
        catch (ReflectiveOperationException e)
        {
            throw new AssertionError(e);
        }
    }

    private static boolean holds(BooleanSupplier condition)
    {
        try
        {
            return condition.getAsBoolean();
        }
        catch (RuntimeException e)
        {
            return false;
        }
    }

    /** What the phone's screen shows now, as 0xRRGGBB pixels. */
    static int[] screen()
    {
        Image image = Image.createImage(MainCanvas.bufferWidth, MainCanvas.bufferHeight);
        ((MainCanvas) Display.getDisplay(AppLink.midlet).getCurrent()).paint(image.getGraphics());
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        for (int i = 0; i < pixels.length; ++i)
        {
            pixels[i] &= 0xffffff;
        }
        return pixels;
    }

    /** Waits up to 10 s for the condition; one that throws, on a screen between states, is false. */
    static void await(BooleanSupplier condition) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 10000;
        while (!holds(condition))
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
