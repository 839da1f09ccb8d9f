/*
 * Encodes and decodes an ASN.1 algorithm identifier: a sequence with tag 48 holding an OID
 * followed by optional parameters. Decoding reads the OID and decides once whether parameters
 * follow. It then swaps in a parameter handler chosen by the OID before decoding them. Encoding
 * writes the OID and any present parameters, then wraps them in the sequence tag.
 */
package CalvoRio;

class SignatureAlgorithmStream extends NameMapper
{
  public SignatureAlgorithmStream()
  {
    this.tag = 48;
    this.parameters.setOptional(false);
    this.parameters.setPresent(true);
  }

  @Override
  public void writeTo(EncodingBuffer buffer)
    throws ProtocolException
  {
    // Contents go to a scratch buffer first so that wrap can prefix the tag and length once the
    // size is known. The OID must be written before the parameters, matching the order
    // parseAlgorithm reads.
    EncodingBuffer buffer2 = new EncodingBuffer();
    this.algorithm.writeTo(buffer2);
    if (this.parameters.isPresent())
      this.parameters.writeTo(buffer2);
    buffer2.wrap(this.tag);
    buffer.write(buffer2.toByteArray());
  }

  @Override
  protected int parseAlgorithm(byte[] data, int offset)
  {
    offset = this.algorithm.decode(data, offset);
    // Stops early when the OID has no content. In indefinite-length mode it also stops when fewer
    // than two bytes remain after it.
    if ((!this.algorithm.hasContent) || ((this.indefiniteLength) && (offset + 1 >= data.length)))
      return offset;
    // handleStart runs only once per instance, with end set to the OID's full encoded size.
    if (!this.started)
    {
      handleStart(this.algorithm.headerLength + this.algorithm.contentLength, data, offset);
    }
    // An OID not listed below keeps the current NameMapper handler.
    if (this.parameters.isPresent())
    {
      // The parameters type depends on the algorithm OID.
      if (this.algorithm.oid.equals("1.2.840.113549.1.1.10"))
        this.parameters = new PssParameters();
      else if (this.algorithm.oid.equals("1.2.840.10045.2.1"))
      {
        // A leading byte of 6, an OBJECT IDENTIFIER tag, is read by a BaseHandler. Anything else
        // is read as a sequence by a NameMapper tagged 48.
        if (byteAt(data, offset) == 6)
          this.parameters = new BaseHandler();
        else {
          this.parameters = new NameMapper();
          this.parameters.setTag(48);
        }
      } else if (this.algorithm.oid.equals("1.2.840.113549.1.1.7")) {
        this.parameters = new OaepParameters();
      }
      else if (this.algorithm.oid.equals("1.2.840.113549.1.1.9"))
        this.parameters = new PSourceParameters();
      else if (this.algorithm.oid.equals("1.2.840.113549.3.2"))
        this.parameters = new Rc2Parameters();
      else if ((this.algorithm.oid.equals("2.16.840.1.101.3.4.1.6")) || (this.algorithm.oid.equals("2.16.840.1.101.3.4.1.26")) || (this.algorithm.oid.equals("2.16.840.1.101.3.4.1.46")))
      {
        this.parameters = new GcmParameters();
      }
      // Parameters without content return their offset directly, skipping completeParse and
      // skipRemaining.
      offset = this.parameters.decode(data, offset);
      if (!this.parameters.hasContent)
        return offset;
      this.parameters.completeParse();
    }
    return skipRemaining(data, offset);
  }

  // Marks the parameters as absent when nothing follows the algorithm identifier.
  protected void handleStart(int end, byte[] data, int offset)
  {
    if (this.indefiniteLength)
    {
      // Two zero bytes right after the OID are the end-of-contents marker, meaning no parameters
      // follow.
      if ((byteAt(data, offset) == 0) && (byteAt(data, offset + 1) == 0))
        this.parameters.setPresent(false);
    }
    else if (end >= this.contentLength)
    {
      // With a definite length, an OID that uses all the content leaves no room for parameters.
      // For example, content length 11 and an OID of 2 header plus 9 content bytes give end 11, so
      // the parameters are marked absent.
      this.parameters.setPresent(false);
    }
    this.started = true;
  }

  BaseHandler algorithm = new BaseHandler();

  public NameMapper parameters = new NameMapper();
  private boolean started = false;
}
