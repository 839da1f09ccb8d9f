/*
 * Reads a response-data sequence with BinaryReader, filling fields in stream order: an optional
 * version, a responder given either as a ResponderIdentifier or as a key hash, a production time,
 * a list of single responses and optional extensions.
 */
package CalvoRio;

import java.util.Vector;

class OcspResponseData
{
  public int version = 0;
  public ResponderIdentifier responderId = null;
  public byte[] responderKeyHash = null;
  public String producedAt = "";
  public Vector<SingleResponse> responses = new Vector<>();
  public Vector<ExtensionList> extensions = null;
  
  public void readFrom(BinaryReader reader)
  {
    reader.beginSequence();
    int tag = reader.peekTag();
    // Optional explicit version tag.
    if (tag == 160)
    {
      reader.enterTag(tag);
      this.version = reader.readInteger();
      reader.exitTag();
      tag = reader.peekTag();
    }
    else
    {
      this.version = 0;
    }
    // Exactly one responder form must follow; any other tag raises a ConfigException that carries
    // the tag value.
    if (tag == 161)
    {
      reader.enterTag(tag);
      this.responderId = new ResponderIdentifier();
      this.responderId.readFrom(reader);
      reader.exitTag();
    }
    else if (tag == 162)
    {
      reader.enterTag(tag);
      this.responderKeyHash = reader.readOctets();
      reader.exitTag();
    }
    else
    {
      throw new ConfigException(446, "Unsupported ResponderID type: " + tag);
    }
    this.producedAt = reader.readTime();
    reader.beginSequence();
    // Each SingleResponse reads itself until the inner sequence is exhausted; responses keeps
    // stream order.
    while (reader.hasMore())
    {
      SingleResponse response = new SingleResponse();
      response.readFrom(reader);
      
      this.responses.add(response);
    }
    reader.endSequence();
    if (reader.hasMore())
    {
      tag = reader.peekTag();
      // Extensions are read only when the next tag is 161; otherwise extensions stays null.
      if (tag == 161)
      {
        this.extensions = new Vector<>();
        reader.enterTag(tag);
        ExtensionList.readAll(reader, this.extensions);
        reader.exitTag();
      }
    }
    reader.endSequence();
  }
}
