package CalvoRio;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * An encoder in two roles. Over a ByteSink it is the encoder EncodingOutputStream writes through:
 * the first commit shows no encoding of its own (no subclass of EncodingOutputStream exists), so
 * data bytes pass to the sink as they are and a code, which a subclass writes between data (its
 * footer comes after finish), is one byte; nothing is held back. As a column's ValueEncoder it is a
 * named stream of data whose finish takes, when asked at construction, the SHA-256 digest of the
 * data (the algorithm is not visible in the first commit).
 */
class StreamEncoder extends ValueEncoder {
   private final ByteSink sink;
   private final boolean computeDigest;
   private String name;
   private byte[] data = ByteConstants.EMPTY_BYTES;
   private byte[] digest = ByteConstants.EMPTY_BYTES;

   StreamEncoder(ByteSink sink) {
      this.sink = sink;
      this.computeDigest = false;
   }

   StreamEncoder(boolean computeDigest) {
      this.sink = null;
      this.computeDigest = computeDigest;
   }

   public void setName(String name) {
      this.name = name;
   }

   public void setData(byte[] data) {
      this.data = data;
      this.value = data;
   }

   public byte[] getDigest() {
      return digest;
   }

   void writeByte(int value) {
      sink.write(new byte[] {(byte) value}, 0, 1);
   }

   void write(byte[] data, int offset, int length) {
      sink.write(data, offset, length);
   }

   void writeCode(int code) {
      writeByte(code);
   }

   void flush() {
   }

   void finish() throws StreamEncodingException {
      if (computeDigest) {
         try {
            digest = MessageDigest.getInstance("SHA-256").digest(data);
         } catch (NoSuchAlgorithmException e) {
            throw new StreamEncodingException("The stream " + name + " cannot be digested.", e);
         }
      }
   }
}
