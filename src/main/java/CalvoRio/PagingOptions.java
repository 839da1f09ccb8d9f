/*
 * Encodes paging and sizing options as a frame payload of tag and int pairs. Each field defaults
 * to -1 as "unset", and serialize writes only the fields that are set, then stamps the frame type
 * and hands off to the base frame. deserialize lets the base frame fill the payload, then reads
 * the pairs back in any order.
 */
package CalvoRio;

class PagingOptions
  extends Http2Frame
{
  /**
   * A -1 value is never written, so -1 cannot be transmitted as a real value.
   */
  private int offset = -1;
  private int limit = -1;
  private int rowCount = -1;
  private int columnCount = -1;
  private int fetchSize = -1;
  private int timeoutSeconds = -1;
  
  public int getOffset()
  {
    return this.offset;
  }
  
  public int getLimit()
  {
    return this.limit;
  }
  
  public int getRowCount()
  {
    return this.rowCount;
  }
  
  public int getColumnCount()
  {
    return this.columnCount;
  }
  
  public int getFetchSize()
  {
    return this.fetchSize;
  }
  
  public int getTimeoutSeconds()
  {
    return this.timeoutSeconds;
  }
  
  public void setRowCount(int rowCount)
  {
    this.rowCount = rowCount;
  }
  
  public void setColumnCount(int columnCount)
  {
    this.columnCount = columnCount;
  }
  
  public boolean isFlagSet()
  {
    // Masking with 0x1 yields 0 or 1, so comparing with 1 tests bit zero.
    return (getFlags() & 0x1) == 1;
  }
  
  public void setFlag()
  {
    setFlags(getFlags() | 0x1);
  }
  
  @Override
  public byte[] serialize()
  {
    ByteBuffer2 buffer = new ByteBuffer2();
    // For offset 10 with everything else unset, the payload is tag 1 followed by int 10.
    if (this.offset != -1)
    {
      buffer.writeTag(1);
      buffer.writeInt(this.offset);
    }
    if (this.limit != -1)
    {
      buffer.writeTag(2);
      buffer.writeInt(this.limit);
    }
    if (this.rowCount != -1)
    {
      buffer.writeTag(3);
      buffer.writeInt(this.rowCount);
    }
    if (this.columnCount != -1)
    {
      buffer.writeTag(4);
      buffer.writeInt(this.columnCount);
    }
    if (this.fetchSize != -1)
    {
      buffer.writeTag(5);
      buffer.writeInt(this.fetchSize);
    }
    if (this.timeoutSeconds != -1)
    {
      buffer.writeTag(6);
      buffer.writeInt(this.timeoutSeconds);
    }
    setType(4);
    setPayload(buffer.toByteArray());
    // The base class builds the frame bytes from the type and payload set above.
    return super.serialize();
  }
  
  @Override
  public void deserialize(byte[] data)
  {
    super.deserialize(data);
    ByteBuffer2 buffer = new ByteBuffer2(getPayload());
    // Fields missing from the data keep their current values, which is -1 on a fresh object.
    while (buffer.remaining() > 0)
    {
      int tag = buffer.readTag();
      switch (tag)
      {
      case 1: 
        this.offset = buffer.readInt();
        break;
      case 2: 
        this.limit = buffer.readInt();
        break;
      case 3: 
        this.rowCount = buffer.readInt();
        break;
      case 4: 
        this.columnCount = buffer.readInt();
        break;
      case 5: 
        this.fetchSize = buffer.readInt();
        break;
      case 6: 
        this.timeoutSeconds = buffer.readInt();
        break;
      default: 
        // An unknown tag's int is read and dropped so the next read starts at a tag.
        buffer.readInt();
      }
    }
  }
}
