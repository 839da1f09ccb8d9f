package CalvoRio;

/**
 * The string helper under another name: the members are inherited from StringUtil2, but for the
 * byte helpers below.
 */
public class StringUtil extends StringUtil2 {
   /**
    * The DER length whose octets begin at pos (short form, or 0x8n and n octets); -1 when they run
    * past limit, 0 for the indefinite form 0x80.
    */
   public static int readLength(byte[] b, int pos, int limit) {
      if (pos >= limit) {
         return -1;
      }
      int first = b[pos] & 0xff;
      if (first <= 0x80) {
         return first & 0x7f;
      }
      int count = first & 0x7f;
      if (pos + count >= limit) {
         return -1;
      }
      int length = 0;
      for (int i = 1; i <= count; i++) {
         length = (length << 8) | (b[pos + i] & 0xff);
      }
      return length;
   }
}
