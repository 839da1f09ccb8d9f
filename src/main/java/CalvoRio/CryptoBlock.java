/*
 * Holds three byte arrays that are read from and written to one binary sequence, always in the
 * order first, second, third.
 */
package CalvoRio;

class CryptoBlock
{
  public byte[] first = null;
  public byte[] second = null;
  public byte[] third = null;
  
  public void readFrom(BinaryReader reader)
  {
    reader.beginSequence();
    this.first = reader.readOctets();
    this.second = reader.readOctets();
    this.third = reader.readOctets();
    // An optional trailing element is read and ignored.
    if (reader.hasMore()) {
      reader.readOctets();
    }
    reader.endSequence();
  }
  
  /**
   * A fourth element consumed by readFrom is never written back, so a read-then-write round trip
   * drops it.
   */
  public void writeTo(BinaryWriter writer)
  {
    writer.beginSequence();
    writer.writeElement(2, this.first);
    writer.writeElement(2, this.second);
    writer.writeElement(2, this.third);
    writer.endSequence();
  }
}
