import javax.microedition.midlet.MIDlet;

/**
 * Where the engine finds the running MIDlet.
 */
public final class AppLink {

    public static MIDlet midlet;
}
