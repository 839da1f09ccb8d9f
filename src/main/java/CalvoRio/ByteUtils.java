/*
 * Static byte helpers: text to and from bytes (UTF-8 unless an encoding is named), copies of part
 * of an array, joining two arrays, big-endian integers of n bytes, and Base64 decoding.
 */
package CalvoRio;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

public class ByteUtils {

   public static byte[] toBytes(String value) {
      return value.getBytes(StandardCharsets.UTF_8);
   }

   public static byte[] toBytes(String value, String encoding) {
      return value.getBytes(Charset.forName(encoding));
   }

   public static String fromBytes(byte[] data) {
      return new String(data, StandardCharsets.UTF_8);
   }

   /** The len bytes of data from start, as a new array. */
   public static byte[] copyRange(byte[] data, int start, int len) {
      return Arrays.copyOfRange(data, start, start + len);
   }

   public static byte[] slice(byte[] data, int offset, int len) {
      return copyRange(data, offset, len);
   }

   public static byte[] concat(byte[] first, byte[] second) {
      byte[] result = Arrays.copyOf(first, first.length + second.length);
      System.arraycopy(second, 0, result, first.length, second.length);
      return result;
   }

   /** The low count bytes of value, most significant first: encodeInt(300, 2) gives 01 2C. */
   public static byte[] encodeInt(long value, int count) {
      byte[] result = new byte[count];
      for (int i = count - 1; i >= 0; i--) {
         result[i] = (byte) value;
         value >>>= 8;
      }
      return result;
   }

   /** Reads count bytes from offset as an unsigned big-endian number. */
   public static int decodeInt(byte[] data, int offset, int count) {
      int result = 0;
      for (int i = 0; i < count; i++) {
         result = (result << 8) | (data[offset + i] & 0xFF);
      }
      return result;
   }

   /** Decodes Base64 text held as bytes; line breaks in the text are skipped. */
   public static byte[] decodeBase64(byte[] data) {
      return Base64.getMimeDecoder().decode(data);
   }

   /** Case-sensitive, and true when both are null. */
   public static boolean areEqual(String a, String b) {
      return a == null ? b == null : a.equals(b);
   }
}
