/*
 * Shared empty byte arrays, used where a byte field starts empty instead of null.
 */
package CalvoRio;

public class ByteConstants {

   public static final byte[] EMPTY_BYTES = new byte[0];

   public static final byte[] DEFAULT_BYTES = EMPTY_BYTES;
}
