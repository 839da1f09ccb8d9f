/*
 * Reads one element with the given id holding a string and then a byte array, in that order.
 */
package CalvoRio;

class BinaryValue {
   public String value = "";
   public byte[] bytes = ByteConstants.EMPTY_BYTES;

   public void read(BinaryReader reader, int id) {
      reader.beginElement(id);
      this.value = reader.readString();
      this.bytes = reader.readBytes();
      reader.endElement();
   }
}
