package CalvoRio;

/**
 * Three octet fields read from and written to a sequence in a fixed order.
 */
class CryptoBlock
{
  public byte[] first = null;
  public byte[] second = null;
  public byte[] third = null;
  
  public void readFrom(BinaryReader paramBinaryReader)
  {
    paramBinaryReader.beginSequence();
    this.first = paramBinaryReader.readOctets();
    this.second = paramBinaryReader.readOctets();
    this.third = paramBinaryReader.readOctets();
    // An optional trailing element is read and ignored.
    if (paramBinaryReader.hasMore()) {
      paramBinaryReader.readOctets();
    }
    paramBinaryReader.endSequence();
  }
  
  public void writeTo(BinaryWriter paramBinaryWriter)
  {
    paramBinaryWriter.beginSequence();
    paramBinaryWriter.writeElement(2, this.first);
    paramBinaryWriter.writeElement(2, this.second);
    paramBinaryWriter.writeElement(2, this.third);
    paramBinaryWriter.endSequence();
  }
}
