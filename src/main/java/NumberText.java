/*
 * Loads a strings table, one entry per line, from a resource and caches only the last one loaded;
 * it also zero-pads decimal numbers. loadStrings reads the whole stream before decoding and
 * splitting it.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Vector;

public final class NumberText {
   private static String tableName;
   private static String[] table;

   /**
    * The strings table "strings" + name + ".txt", one UTF-8 string a line; the last one read is
    * kept.
    */
   public static String[] loadStrings(String name) throws Exception {
      // Asking for a different name replaces the cache, so switching between two tables rereads
      // the resource each time.
      if(table == null || !name.equals(tableName)) {
         DataInputStream stream = FrameLoop.openResource("strings" + name + ".txt");
         Vector lines = new Vector();
         StringBuffer line = new StringBuffer();
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         // All bytes are gathered before decoding so that multi-byte UTF-8 characters are never
         // split.
         for(int b = stream.read(); b >= 0; b = stream.read()) {
            bytes.write(b);
         }

         stream.close();
         String text = new String(bytes.toByteArray(), "UTF-8");

         for(int i = 0; i < text.length(); ++i) {
            char c = text.charAt(i);
            if(c == '\n') {
               lines.addElement(line.toString());
               line.setLength(0);
            } else if(c != '\r') {
               line.append(c);
            }
         }

         // A last line with no newline is kept, but a trailing newline adds no empty entry:
         // "a\nb\n" gives two strings.
         if(line.length() > 0) {
            lines.addElement(line.toString());
         }

         table = new String[lines.size()];
         lines.copyInto(table);
         tableName = name;
      }

      return table;
   }

   /**
    * The value in decimal, padded with leading zeros to chars digits: 7 in 3 gives "007".
    */
   public static String format(int chars, int value) {
      String text = String.valueOf(value);

      // A longer value comes back unchanged: 1234 in 2 gives "1234".
      while(text.length() < chars) {
         text = "0" + text;
      }

      return text;
   }
}
