/*
 * Holds compression settings whose default has one literal-context bit and one position bit;
 * createWithSize sets the uncompressed size and the method name that CompressionMethods.getName
 * gives for it.
 */
package CalvoRio;

class LzmaProperties {
   String methodName = "LZMA";
   int literalContextBits = 1;
   int positionBits = 1;
   long uncompressedSize = 196865L;
   byte[] properties;

   LzmaProperties() {
      this.properties = ByteConstants.EMPTY_BYTES;
   }

   boolean isDefault() {
      return this.literalContextBits == 1 && this.positionBits == 1;
   }

   public static LzmaProperties createWithSize(long size) {
      LzmaProperties props = new LzmaProperties();
      props.uncompressedSize = size;
      props.methodName = CompressionMethods.getName(size);
      return props;
   }
}
