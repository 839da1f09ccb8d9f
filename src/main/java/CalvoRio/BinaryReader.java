package CalvoRio;

import java.io.EOFException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;

/**
 * Reads integers and byte runs from an in-memory block, in big-endian (network) order. Reading
 * past the end is an EOFException. The same block can be read as DER: tagged elements with
 * definite lengths, entered and left as constructed elements; malformed DER is error 446.
 */
public class BinaryReader implements DataReader {
  private final ByteBuffer buffer;
  /** End offsets of the constructed elements entered and not yet left, innermost on top. */
  private final ArrayDeque<Integer> ends = new ArrayDeque<>();

  public BinaryReader(byte[] data) {
    this.buffer = ByteBuffer.wrap(data);
  }

  public int readShort() throws EOFException {
    need(2);
    return buffer.getShort();
  }

  public int readInt() throws EOFException {
    need(4);
    return buffer.getInt();
  }

  public byte[] readBytes(int count) throws EOFException {
    need(count);
    byte[] bytes = new byte[count];
    buffer.get(bytes);
    return bytes;
  }

  public void skip(int count) throws EOFException {
    need(count);
    buffer.position(buffer.position() + count);
  }

  public boolean hasRemaining() {
    return buffer.hasRemaining();
  }

  private void need(int count) throws EOFException {
    if (count < 0 || count > buffer.remaining()) {
      throw new EOFException("Need " + count + " bytes at " + buffer.position() + ", " + buffer.remaining() + " left");
    }
  }

  /** The tag of the next element, or -1 at the end of the current element. */
  public int peekTag() {
    return hasMoreElements() ? buffer.get(buffer.position()) & 0xff : -1;
  }

  /** True while the current constructed element (or the whole block) has bytes left. */
  public boolean hasMoreElements() {
    return buffer.position() < limit();
  }

  /** Enters the constructed element with the given tag; its contents are read until endConstructed. */
  public void beginConstructed(int tag) {
    int length = readHeader(tag);
    ends.push(buffer.position() + length);
  }

  /** Leaves the innermost constructed element, skipping what is left of it. */
  public void endConstructed() {
    if (ends.isEmpty()) {
      throw new ProtocolException(446, "No constructed element to end");
    }
    buffer.position(ends.pop());
  }

  public void beginSequence() {
    beginConstructed(0x30);
  }

  public void endSequence() {
    endConstructed();
  }

  public void enterSequence() {
    beginConstructed(0x30);
  }

  public void exitSequence() {
    endConstructed();
  }

  public void beginElement(int tag) {
    beginConstructed(tag);
  }

  public void endElement() {
    endConstructed();
  }

  /** The contents of the next element, whatever its tag. */
  public byte[] readBytes() {
    int length = readHeader(-1);
    byte[] bytes = new byte[length];
    buffer.get(bytes);
    return bytes;
  }

  public byte[] readOctets() {
    return readBytes();
  }

  /** The contents of the next element as text (UTF-8; the ASCII string types are a subset). */
  public String readString() {
    return new String(readBytes(), StandardCharsets.UTF_8);
  }

  /** The next element as a dotted object identifier. */
  public String readOid() {
    byte[] bytes = readBytes();
    StringBuilder text = new StringBuilder();
    long value = 0;
    for (int i = 0; i < bytes.length; i++) {
      value = (value << 7) | (bytes[i] & 0x7f);
      if ((bytes[i] & 0x80) != 0) {
        continue;
      }
      if (text.length() == 0) {
        int first = value < 80 ? (int) (value / 40) : 2;
        text.append(first).append('.').append(value - first * 40L);
      } else {
        text.append('.').append(value);
      }
      value = 0;
    }
    return text.toString();
  }

  /** The next element as an IP address: dotted for 4 bytes, else colon-separated hex pairs. */
  public String readIpAddress() {
    byte[] bytes = readBytes();
    StringBuilder text = new StringBuilder();
    for (int i = 0; i < bytes.length; i++) {
      if (bytes.length == 4) {
        text.append(i > 0 ? "." : "").append(bytes[i] & 0xff);
      } else if (i % 2 == 0) {
        text.append(i > 0 ? ":" : "").append(Integer.toHexString(((bytes[i] & 0xff) << 8) | (i + 1 < bytes.length ? bytes[i + 1] & 0xff : 0)));
      }
    }
    return text.toString();
  }

  public String readObjectIdentifier() {
    return readOid();
  }

  public byte[] readOctetString() {
    return readBytes();
  }

  /** Enters the element with the given tag, as beginConstructed. */
  public void beginTag(int tag) {
    beginConstructed(tag);
  }

  public void endTag() {
    endConstructed();
  }

  public void beginList(int type) {
    beginConstructed(type);
  }

  public void endList() {
    endConstructed();
  }

  public boolean hasMore() {
    return hasMoreElements();
  }

  /** Enters a SET. */
  public void readListStart() {
    beginConstructed(0x31);
  }

  public boolean hasMoreItems() {
    return hasMoreElements();
  }

  public void readListEnd() {
    endConstructed();
  }

  /** The whole next element, tag and length octets included. */
  public byte[] readRawElement() {
    int start = buffer.position();
    readBytes();
    byte[] raw = new byte[buffer.position() - start];
    buffer.get(start, raw);
    return raw;
  }

  public void beginSequence(int tag) {
    beginConstructed(tag);
  }

  /** Reads a NULL element. */
  public void readNull() {
    if (readHeader(0x05) != 0) {
      throw new ProtocolException(446, "NULL with contents");
    }
  }

  /** The next element as an INTEGER that fits an int. */
  public int readInteger() {
    byte[] bytes = readBytes();
    if (bytes.length == 0 || bytes.length > 4) {
      throw new ProtocolException(446, "INTEGER length " + bytes.length + " not supported");
    }
    return new java.math.BigInteger(bytes).intValue();
  }

  /** The tag of the next element, which is left unread, as peekTag gives it. */
  public int readTag() {
    return peekTag();
  }

  public int peekCode() {
    return peekTag();
  }

  /** The contents of the next element, as readBytes gives them. */
  public byte[] readContent() {
    return readBytes();
  }

  public void beginGroup(int tag) {
    beginConstructed(tag);
  }

  public void endGroup() {
    endConstructed();
  }

  public void enterTag(int tag) {
    beginConstructed(tag);
  }

  public void exitTag() {
    endConstructed();
  }

  /** The next UTCTime or GeneralizedTime element as its text, e.g. "20261218231000Z". */
  public String readTime() {
    int tag = peekTag();
    if (tag != 0x17 && tag != 0x18) {
      throw new ProtocolException(446, "Expected a time but found tag " + tag);
    }
    return readString();
  }

  /** Reads a tag (checked when expected is not -1) and a definite length that fits its element. */
  private int readHeader(int expected) {
    if (!hasMoreElements()) {
      throw new ProtocolException(446, "No element left at " + buffer.position());
    }
    int tag = buffer.get() & 0xff;
    if (expected != -1 && tag != expected) {
      throw new ProtocolException(446, "Expected tag " + expected + " but found " + tag);
    }
    int length = hasMoreElements() ? buffer.get() & 0xff : -1;
    if (length > 0x80 && length <= 0x84) {
      int count = length & 0x7f;
      length = 0;
      for (int i = 0; i < count && length >= 0; i++) {
        length = hasMoreElements() ? (length << 8) | (buffer.get() & 0xff) : -1;
      }
    } else if (length >= 0x80) {
      length = -1;
    }
    if (length < 0 || length > limit() - buffer.position()) {
      throw new ProtocolException(446, "Bad length for tag " + tag);
    }
    return length;
  }

  private int limit() {
    return ends.isEmpty() ? buffer.limit() : ends.peek();
  }
}
