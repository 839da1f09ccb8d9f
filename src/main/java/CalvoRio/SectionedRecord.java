/*
 * Holds a record made of two algorithm identifiers, with a map section carried in the first one's
 * parameters; writeTo decodes it from an AsnReader and readFrom encodes it to an AsnWriter, each
 * as one sequence.
 */
package CalvoRio;

class SectionedRecord {
  public AlgorithmIdentifier prefix = new AlgorithmIdentifier();
  
  public MapSection body = new MapSection();
  
  public AlgorithmIdentifier suffix = new AlgorithmIdentifier();
  
  /**
   * An absent or empty parameter block leaves body as it was.
   */
  public void writeTo(AsnReader reader) {
    reader.beginSequence();
    prefix.decode(reader);
    // The body is carried inside the prefix's parameters.
    if (prefix.parameters != null && prefix.parameters.length > 0) {
      BinaryReader mapReader = new BinaryReader(prefix.parameters);
      body.decode(mapReader);
    } 
    suffix.decode(reader);
    reader.endSequence();
  }
  
  public void readFrom(AsnWriter writer) {
    BinaryWriter mapWriter = new BinaryWriter();
    body.encode(mapWriter);
    writer.beginSequence();
    // The body is encoded before the prefix so its bytes are already in prefix.parameters when the
    // prefix is written.
    prefix.parameters = mapWriter.toByteArray();
    prefix.encode(writer);
    suffix.encode(writer);
    writer.endSequence();
  }
}
