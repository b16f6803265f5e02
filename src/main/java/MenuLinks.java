/**
 * Reads up to five menu link entries from application properties on first use and returns them by
 * index. Each public getter first calls loadEntries, which fills three parallel arrays from
 * properties named by the entry number. Every property value passes through resolveValue, which
 * can redirect to another property, to a string table entry, or to a packed form that unpackText
 * rebuilds using a seeded pseudo-random sequence. An index outside 0..count-1 gives null.
 */
public final class MenuLinks {
   private static boolean loaded = false;
   private static int count = 0;
   private static String[] menuLabels = new String[5];
   private static String[] messages = new String[5];
   private static String[] urls = new String[5];
   private static int seed;
   private static final int ALPHABET_LENGTH = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".length();

   public static int getCount() {
      loadEntries();
      return count;
   }

   public static String getMenu(int index) {
      loadEntries();
      return index >= 0 && index < count ? menuLabels[index] : null;
   }

   public static String getMessage(int index) {
      loadEntries();
      return index >= 0 && index < count ? messages[index] : null;
   }

   public static String getUrl(int index) {
      loadEntries();
      return index >= 0 && index < count ? urls[index] : null;
   }

   /**
    * Runs once, because loaded stays true afterwards. It reads properties named like "0-Menu",
    * "0-Message" and "0-URL", and stops at the first number missing any of the three. If entries 0
    * and 1 are complete but "2-URL" is absent, count ends at 2.
    */
   private static void loadEntries() {
      if(!loaded) {
         while(count < 5) {
            String prefix = "" + count;
            String menu = getProperty(prefix + "-Menu");
            String message = getProperty(prefix + "-Message");
            String url = getProperty(prefix + "-URL");
            if(menu == null || message == null || url == null) {
               break;
            }

            menuLabels[count] = menu;
            messages[count] = message;
            urls[count] = url;
            ++count;
         }

         loaded = true;
      }

   }

   private static String getProperty(String key) {
      return resolveValue(AppLink.midlet.getAppProperty(key));
   }

   /**
    * Trims the value and returns null when it is empty; values of four characters or fewer come
    * back as they are. Longer values are checked for a case-insensitive four-character prefix, and
    * any exception while resolving gives null.
    */
   private static String resolveValue(String value) {
      if(value != null) {
         try {
            String trimmed;
            if ((trimmed = value.trim()).length() == 0) {
               return null;
            }

            if (trimmed.length() <= 4) {
               return trimmed;
            }

            String prefix = trimmed.substring(0, 4).toLowerCase();
            String rest = trimmed.substring(4).trim();
            if (prefix.equals("str:")) {
               // A "str:" value resolves the rest, parses it as an index and resolves the string
               // found there, so a bad number or index becomes null.
               return resolveValue(NumberText.loadStrings("")[Integer.parseInt(resolveValue(rest))]);
            } else if (prefix.equals("")) {
               return resolveValue(unpackText(rest));
            } else {
               // A "ref:" value names another property whose value is resolved in turn; a value
               // with no known prefix is returned trimmed.
               return prefix.equals("ref:") ? resolveValue(getProperty(resolveValue(rest))) : trimmed;
            }
         } catch (Exception e) {
           return null;
         }
      } else {
         return null;
      }
   }

   /**
    * Returns null when the marker index is below half the alphabet length. Otherwise every three
    * characters after the first two become one character, XORed with the next value from a
    * generator seeded by the second character's index.
    */
   private static String unpackText(String packed) {
      int marker = "".indexOf(packed.charAt(0));
      seedRandom("".indexOf(packed.charAt(1)));
      if (marker >= ALPHABET_LENGTH / 2) {
         char[] chars = new char[(packed.length() - 2) / 3];
         int pos = 2;

         // characters are stored last to first, three alphabet digits each
         for (int index = chars.length; --index >= 0; pos += 3) {
            // Each decoded value is XORed with a fresh generator value, so the characters must be
            // taken in this exact order.
            chars[index] = (char) (decodeTriplet(packed.substring(pos, pos + 3)) ^ nextRandom());
         }

         return new String(chars);
      } else {
         return null;
      }
   }

   private static void seedRandom(int value) {
   	// The product is taken in 32-bit int arithmetic, so it wraps before Math.abs is applied.
   	seed = Math.abs(1473859260 * value);
   }

   private static long nextRandom() {
   	// A linear congruential step in int arithmetic, reduced modulo 701239857; the wrapping of the
   	// multiply is part of the sequence, so widening the type would change every value.
   	seed = Math.abs((seed * 1664525 + 1013904223) % 701239857);
      return seed;
   }

   private static int decodeTriplet(String digits) {
      // Reads three characters as base-62 digits, most significant first: "aab" gives 1 and "baa"
      // gives 62*62 = 3844.
      return "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".indexOf(digits.charAt(0)) * ALPHABET_LENGTH * ALPHABET_LENGTH + "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".indexOf(digits.charAt(1)) * ALPHABET_LENGTH + "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".indexOf(digits.charAt(2));
   }
}
