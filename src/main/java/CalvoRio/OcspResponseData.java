package CalvoRio;

import java.util.Vector;

/**
 * Parsed fields of a response structure. responses starts empty, while extensions stays null
 * unless present.
 */
class OcspResponseData
{
  public int version = 0;
  public ResponderIdentifier responderId = null;
  public byte[] responderKeyHash = null;
  public String producedAt = "";
  public Vector<SingleResponse> responses = new Vector<>();
  public Vector<ExtensionList> extensions = null;
  
  public void readFrom(BinaryReader paramBinaryReader)
  {
    paramBinaryReader.beginSequence();
    int i = paramBinaryReader.peekTag();
    // Optional explicit version tag.
    if (i == 160)
    {
      paramBinaryReader.enterTag(i);
      this.version = paramBinaryReader.readInteger();
      paramBinaryReader.exitTag();
      i = paramBinaryReader.peekTag();
    }
    else
    {
      // With no version element the version is 0.
      this.version = 0;
    }
    // Exactly one responder form is read, so only one of responderId or responderKeyHash is set.
    // Any other tag throws.
    if (i == 161)
    {
      paramBinaryReader.enterTag(i);
      this.responderId = new ResponderIdentifier();
      this.responderId.readFrom(paramBinaryReader);
      paramBinaryReader.exitTag();
    }
    else if (i == 162)
    {
      paramBinaryReader.enterTag(i);
      this.responderKeyHash = paramBinaryReader.readOctets();
      paramBinaryReader.exitTag();
    }
    else
    {
      throw new ConfigException(446, "Unsupported ResponderID type: " + i);
    }
    this.producedAt = paramBinaryReader.readTime();
    paramBinaryReader.beginSequence();
    // Reads responses until the inner sequence ends. An empty sequence is allowed.
    while (paramBinaryReader.hasMore())
    {
      SingleResponse localSingleResponse = new SingleResponse();
      localSingleResponse.readFrom(paramBinaryReader);
      
      this.responses.add(localSingleResponse);
    }
    paramBinaryReader.endSequence();
    // Extensions are read only under tag 161. Any other trailing element is left unread.
    if (paramBinaryReader.hasMore())
    {
      i = paramBinaryReader.peekTag();
      if (i == 161)
      {
        this.extensions = new Vector<>();
        paramBinaryReader.enterTag(i);
        ExtensionList.readAll(paramBinaryReader, this.extensions);
        paramBinaryReader.exitTag();
      }
    }
    paramBinaryReader.endSequence();
  }
}
