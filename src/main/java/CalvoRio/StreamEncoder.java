package CalvoRio;

/**
 * The encoder EncodingOutputStream writes through into a ByteSink. The first commit shows no
 * encoding of its own (no subclass of EncodingOutputStream exists), so data bytes pass to the
 * sink as they are and a code, which a subclass writes between data (its footer comes after
 * finish), is one byte. Nothing is held back, so flush and finish have nothing to hand on.
 */
class StreamEncoder {
   private final ByteSink sink;

   StreamEncoder(ByteSink sink) {
      this.sink = sink;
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

   void finish() {
   }
}
