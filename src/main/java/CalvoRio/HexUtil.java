/*
 * Writes bytes as lower-case hex, two digits a byte and no separators: 0A FF gives "0aff".
 */
package CalvoRio;

public class HexUtil {

   private static final char[] DIGITS = "0123456789abcdef".toCharArray();

   public static String toHex(byte[] data) {
      StringBuilder sb = new StringBuilder(data.length * 2);
      for (byte b : data) {
         sb.append(DIGITS[(b >> 4) & 0xF]).append(DIGITS[b & 0xF]);
      }
      return sb.toString();
   }
}
