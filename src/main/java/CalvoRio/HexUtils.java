/*
 * The HexUtil hex writer under the name some callers use.
 */
package CalvoRio;

public class HexUtils extends HexUtil {

   public static String encode(byte[] data) {
      return toHex(data);
   }
}
