import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FrameLoop {

    /**
     * Opens a resource of the MIDlet's jar by its bare name. A missing one throws IOException.
     */
    public static DataInputStream openResource(String name) throws IOException {
        InputStream in = FrameLoop.class.getResourceAsStream("/" + name);
        if (in == null) {
            throw new IOException("no resource " + name);
        }
        return new DataInputStream(in);
    }

    public static DataInputStream openStream(String name) throws IOException {
        return openResource(name);
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // woken early; the caller's loop goes on
        }
    }
}
