/*
 * Decodes a BER element whose bytes may arrive across several decode calls. It works as a small
 * state machine whose state, reader and completion flag persist between calls. Each primitive
 * piece of content goes to the next writer when one was given, and is appended to this element's
 * own contents otherwise. decode returns the reader's offset, and once complete is set, later
 * calls return the given offset untouched.
 */
package CalvoRio;

class BerIndefiniteDecoder extends AsnElement
{
  ByteWriter2 next = null;
  private int state = 0;
  private boolean sawIndefinite = false;
  private AsnReader reader = null;

  public BerIndefiniteDecoder() {
    this.tag = 4;
  }

  public BerIndefiniteDecoder(ByteWriter2 output)
  {
    this.tag = 4;

    this.next = output;
  }

  @Override
  public void encode(EncodingBuffer writer) throws ConfigException {
    // Empty contents are encoded as the bare tag with the constructed bit 0x20 set, written
    // through a separate EncodingBuffer with indefinite turned off.
    if (this.contents.length == 0) {
      EncodingBuffer ostream = new EncodingBuffer();
      ostream.setIndefinite(false);
      ostream.writeTag(this.tag | 0x20);
      writer.write(ostream.toByteArray());
    } else {
      super.encode(writer);
    }
  }

  @Override
  public int decode(byte[] data, int offset) throws ConfigException
  {
    if (this.complete) {
      return offset;
    }
    // The first call starts a reader at offset. Later calls append the new data, so a partly read
    // element can continue where it stopped.
    if (this.reader == null) {
      this.reader = new AsnReader(data, offset);
    } else {
      this.reader.append(data, offset);
    }

    while (this.reader.hasMore())
      switch (this.state)
      {
      // State 0 reads the outer tag. Tag 160 leads to state 1, which enters the inner element. A
      // low nibble of 4 goes to state 4 and sets sawIndefinite. Tag 128 carries the contents
      // directly and finishes at once.
      case 0:
        int tag = this.reader.readTag();
        if (tag == 160)
        {
          this.state = 1;
        } else if ((tag & 0xF) == 4)
        {
          this.state = 4;
          this.sawIndefinite = true;
        }
        else if (tag == 128)
        {
          byte[] contents = this.reader.readContents();
          // Null contents mean the bytes have not all arrived yet. Returning without changing
          // state lets the next call resume at the same step.
          if (contents == null) {
            return this.reader.getOffset();
          }
          if (this.next != null)
            this.next.write(contents, 0, contents.length);
          else {
            appendContents(contents, 0, contents.length);
          }

          this.complete = true;
          return this.reader.getOffset();
        }
        else {
          throw new ConfigException(446, "invalid Data");
        }

        break;
      case 1:
        tag = this.reader.readTag();
        this.reader.enter(tag);

        this.state = 2;

        break;
      // State 2 walks the children. Constructed children (bit 0x20) are entered in state 3 and
      // primitive ones are emitted. When the children run out, the element is left and decoding
      // completes.
      case 2:
        if (this.reader.hasChildren()) {
          tag = this.reader.readTag();

          if ((tag & 0x20) == 32) {
            this.reader.enter(tag);
            this.state = 3;
          }
          else {
            byte[] contents = this.reader.readContents();
            if (contents == null) {
              return this.reader.getOffset();
            }
            if (this.next != null)
              this.next.write(contents, 0, contents.length);
            else
              appendContents(contents, 0, contents.length);
          }
        }
        else {
          this.reader.leave();

          this.complete = true;
          return this.reader.getOffset();
        }break;
      // State 3 accepts only primitive children. When they run out, it leaves the nested element.
      // It then completes if the outer tag went through state 4, and otherwise returns to state 2
      // for more siblings.
      case 3:
        if (this.reader.hasChildren()) {
          tag = this.reader.readTag();
          if ((tag & 0x20) == 32) {
            throw new ConfigException(446, "Failed to ASN.1 decode Data");
          }

          byte[] contents = this.reader.readContents();
          if (contents == null) {
            return this.reader.getOffset();
          }
          if (this.next != null)
            this.next.write(contents, 0, contents.length);
          else
            appendContents(contents, 0, contents.length);
        }
        else {
          this.reader.leave();

          if (this.sawIndefinite) {
            this.complete = true;
            return this.reader.getOffset();
          }

          this.state = 2;
        }

        break;
      // State 4 reads a single element. A constructed one goes to state 3, while a primitive one
      // is emitted and completes decoding.
      case 4:
        tag = this.reader.readTag();
        if ((tag & 0x20) == 32) {
          this.reader.enter(tag);
          this.state = 3;
        }
        else {
          byte[] contents = this.reader.readContents();
          if (contents == null) {
            return this.reader.getOffset();
          }
          if (this.next != null)
            this.next.write(contents, 0, contents.length);
          else {
            appendContents(contents, 0, contents.length);
          }

          this.complete = true;
          return this.reader.getOffset();
        }
      }

    return this.reader.getOffset();
  }
}
