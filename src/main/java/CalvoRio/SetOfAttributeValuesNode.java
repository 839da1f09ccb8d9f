/*
 * Parses and re-encodes a container node whose children must all be AttributeValueNode instances.
 * When preserveEncoding is set, it also keeps the raw tag and length octets seen while parsing.
 */
package CalvoRio;

class SetOfAttributeValuesNode
  extends ContainerNode
{
  /**
   * Captured only once, on the first parseLength call while preserveEncoding is set. Later calls
   * keep the first copy.
   */
  byte[] lengthBytes = null;

  public SetOfAttributeValuesNode() {
    tag = 49;
  }

  @Override
  public int parseLength(byte[] source, int start)
    throws ConfigException
  {
    int length = super.parseLength(source, start);

    // keep a copy of the tag and length octets (short or long form)
    if ((preserveEncoding) && (lengthBytes == null))
    {
      int first = source[(start + 1)] & 0xFF;

      // Long form: the low seven bits count the length octets that follow. For example, first =
      // 0x82 gives 2 + 2 = 4 bytes, which are the tag, the 0x82 byte and two length bytes.
      if ((first & 0x80) > 0)
      {
        lengthBytes = new byte[2 + (first & 0xFFFFFF7F)];

        for (int i = 0; i < lengthBytes.length; i++)
          lengthBytes[i] = source[(start + i)];
      }
      else
      {
        // Short form: the tag byte and a single length byte.
        lengthBytes = new byte[] { source[start], source[(start + 1)] };
      }
    }

    return length;
  }

  @Override
  public void encodeValue(EncodingBuffer buffer)
    throws ConfigException
  {
    // Children are encoded into a temporary buffer. The tag is written into that buffer after the
    // children, and the whole buffer is then copied out in one write.
    EncodingBuffer b = new EncodingBuffer();
    for (int i = 0; i < children.size(); i++)
    {
      if (!(children.get(i) instanceof AttributeValueNode)) {
        // Any child of a different type fails the whole encoding with error code 222.
        throw new ConfigException(222, "Type validation error in SetOfAttributeValues.");
      }
      AttributeValueNode c = (AttributeValueNode)children.get(i);
      c.encodeValue(b);
    }
    b.writeTag(tag);
    buffer.write(b.toByteArray());
  }

  @Override
  protected int parseChildren(byte[] source, int start)
  {
    // Reads the content length at start, bounded by limit, before the superclass parses the
    // children.
    contentLength = StringUtil.readLength(source, start, limit);
    return super.parseChildren(source, start);
  }

  @Override
  protected NameMapper createChild()
  {
    // Parsed children are always AttributeValueNode, so a parsed node passes the type check in
    // encodeValue.
    return new AttributeValueNode();
  }
}
