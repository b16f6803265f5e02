import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws text in the current font, line by line; '\n' breaks lines. A font resource NAME.fnt holds
 * the phone font's face, style and size as bytes, then the text colour as an int.
 */
public final class TextRenderer
{
    private static Hashtable fonts = new Hashtable();
    private static Font font = Font.getDefaultFont();
    private static int color;

    private static int clipX;
    private static int clipY;
    private static int clipWidth = Short.MAX_VALUE;
    private static int clipHeight = Short.MAX_VALUE;

    public static void setFont(String name) throws Exception
    {
        int[] spec = (int[]) fonts.get(name);
        if (spec == null)
        {
            DataInputStream stream = FrameLoop.openResource(name + ".fnt");
            spec = new int[] { stream.readByte(), stream.readByte(), stream.readByte(), stream.readInt() };
            stream.close();
            fonts.put(name, spec);
        }

        font = Font.getFont(spec[0], spec[1], spec[2]);
        color = spec[3];
    }

    /**
     * String id of table 0 is line id of strings.txt; table n reads stringsN.txt.
     */
    public static String resourceString(int table, int id) throws Exception
    {
        return NumberText.loadStrings(table == 0 ? "" : String.valueOf(table))[id];
    }

    public static int textHeight(String text)
    {
        int lines = 1;
        for (int i = text.indexOf('\n'); i >= 0; i = text.indexOf('\n', i + 1))
        {
            ++lines;
        }
        return lines * font.getHeight();
    }

    public static int textWidth(String text)
    {
        int width = 0;
        for (int start = 0; start <= text.length(); )
        {
            int end = lineEnd(text, start);
            width = Math.max(width, font.substringWidth(text, start, end - start));
            start = end + 1;
        }
        return width;
    }

    private static int lineEnd(String text, int start)
    {
        int end = text.indexOf('\n', start);
        return end < 0 ? text.length() : end;
    }

    /**
     * Breaks lines at spaces so each fits width; a word wider than width stands on a line alone.
     */
    public static String wrap(String text, int width)
    {
        StringBuffer wrapped = new StringBuffer();
        int lineStart = 0;
        int lastSpace = -1;

        for (int i = 0; i < text.length(); ++i)
        {
            char c = text.charAt(i);
            if (c == '\n')
            {
                wrapped.append(c);
                lineStart = wrapped.length();
                lastSpace = -1;
                continue;
            }

            wrapped.append(c);
            if (c == ' ')
            {
                lastSpace = wrapped.length() - 1;
            }
            else if (lastSpace > lineStart
                    && font.substringWidth(wrapped.toString(), lineStart, wrapped.length() - lineStart) > width)
            {
                wrapped.setCharAt(lastSpace, '\n');
                lineStart = lastSpace + 1;
                lastSpace = -1;
            }
        }

        return wrapped.toString();
    }

    /**
     * Text drawn from now on is cut to this rectangle.
     */
    public static void clipRect(int x, int y, int width, int height)
    {
        clipX = x;
        clipY = y;
        clipWidth = width;
        clipHeight = height;
    }

    /**
     * The anchor's MIDP bits place the whole block; each line is aligned on its own. The caller's
     * clip is restored afterwards.
     */
    public static void drawText(Graphics g, int x, int y, int anchor, String text)
    {
        int oldX = g.getClipX();
        int oldY = g.getClipY();
        int oldWidth = g.getClipWidth();
        int oldHeight = g.getClipHeight();

        if ((anchor & Graphics.VCENTER) != 0)
        {
            y -= textHeight(text) / 2;
        }
        else if ((anchor & Graphics.BOTTOM) != 0)
        {
            y -= textHeight(text);
        }

        g.setClip(clipX, clipY, clipWidth, clipHeight);
        g.setFont(font);
        g.setColor(color);

        for (int start = 0; start <= text.length(); y += font.getHeight())
        {
            int end = lineEnd(text, start);
            String line = text.substring(start, end);
            int lineX = x;
            if ((anchor & Graphics.HCENTER) != 0)
            {
                lineX -= font.stringWidth(line) / 2;
            }
            else if ((anchor & Graphics.RIGHT) != 0)
            {
                lineX -= font.stringWidth(line);
            }
            g.drawString(line, lineX, y, Graphics.TOP | Graphics.LEFT);
            start = end + 1;
        }

        g.setClip(oldX, oldY, oldWidth, oldHeight);
    }
}
