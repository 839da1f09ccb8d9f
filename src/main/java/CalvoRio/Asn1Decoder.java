/*
 * Decodes a structure whose inherited tag is set to 48: readContent runs five fixed readers in
 * turn, then reads optional elements chosen by peeking at the next tag, and ends with finish. Each
 * step takes the buffer and the current position and returns the position after what it consumed.
 */
package CalvoRio;

class Asn1Decoder extends NameMapper
{
  TagReader tagReader = new TagReader();
  
  BaseHandler integerReader = new BaseHandler();
  
  OidReader oidReader = new OidReader();
  
  ValueReader sequenceReader = new ValueReader();
  
  StringReader stringReader = new StringReader();
  
  SequenceHeader sequenceHeader;
  
  public Asn1Decoder()
  {
    super.tag = 48;
  }
  
  boolean booleanValue = false;
  ValueReader integerField;
  Context0Reader context0Field;
  Context1Reader context1Field;
  
  @Override
  protected int readContent(byte[] buf, int pos)
  {
    pos = tagReader.read(buf, pos);
    pos = integerReader.read(buf, pos);
    
    pos = oidReader.read(buf, pos);
    pos = sequenceReader.read(buf, pos);
    pos = stringReader.read(buf, pos);
    
    // Optional elements are checked in the fixed order 48, 1, 2, 160, 161 while hasMore allows;
    // one that appears out of this order is not read here.
    if ((hasMore(buf, pos)) && 
      (peekTag(buf, pos) == 48))
    {
      sequenceHeader = new SequenceHeader();
      pos = sequenceHeader.read(buf, pos);
    }
    
    // Optional BOOLEAN: skip tag and length, then read the value byte.
    if ((hasMore(buf, pos)) && 
      (peekTag(buf, pos) == 1))
    {
      pos += 2;
      // Only the byte -1 (0xFF) reads as true; any other value gives false.
      booleanValue = (buf[pos] == -1);
      pos++;
    }
    
    if ((hasMore(buf, pos)) && 
      (peekTag(buf, pos) == 2))
    {
      integerField = new ValueReader();
      pos = integerField.read(buf, pos);
    }
    
    if ((hasMore(buf, pos)) && 
      (peekTag(buf, pos) == 160))
    {
      context0Field = new Context0Reader();
      pos = context0Field.read(buf, pos);
    }
    
    if ((hasMore(buf, pos)) && 
      (peekTag(buf, pos) == 161))
    {
      context1Field = new Context1Reader();
      pos = context1Field.read(buf, pos);
    }
    
    pos = finish(buf, pos);
    
    return pos;
  }
}
