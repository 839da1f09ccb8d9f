package CalvoRio;

import java.util.ArrayDeque;

/**
 * The DER reader under the name the ASN.1 record classes use; all reading is BinaryReader's.
 * Made with (data, offset) it reads incrementally instead, BER included: append adds the bytes of
 * the next call, an element is entered with enter (definite or indefinite length) and left with
 * leave, readTag looks at the next tag, and readContents gives null until the whole contents of
 * the next element have arrived. hasMore tells whether the header of the next element has
 * arrived (or the element entered last is at its end); getOffset is the position reached in the
 * data of the last call.
 */
public class AsnReader extends BinaryReader {
  /** Incremental mode: the bytes given so far, from the first offset on. */
  private ByteQueue held;
  private int position;
  /** Where the data of the last call begins in held, and the offset it was given with. */
  private int chunkStart;
  private int chunkOffset;
  /** Ends (in held) of the elements entered and not left, innermost on top; -1 for an indefinite length. */
  private final ArrayDeque<Integer> entered = new ArrayDeque<>();

  public AsnReader(byte[] data) {
    super(data);
  }

  public AsnReader(byte[] data, int offset) {
    super(ByteConstants.EMPTY_BYTES);
    held = new ByteQueue();
    append(data, offset);
  }

  public void append(byte[] data, int offset) {
    chunkStart = held.size();
    chunkOffset = offset;
    held.append(data, offset, data.length);
  }

  public int getOffset() {
    return chunkOffset + Math.max(0, position - chunkStart);
  }

  @Override
  public boolean hasMore() {
    if (held == null) {
      return super.hasMore();
    }
    return headerLength() > 0 || (!entered.isEmpty() && entered.peek() == position);
  }

  /** The tag of the next element, which is left unread. */
  public int readTag() {
    return held == null ? peekTag() : held.byteAt(position) & 0xff;
  }

  public void enter(int tag) {
    int header = headerLength();
    int length = contentLength();
    position += header;
    entered.push(length < 0 ? -1 : position + length);
  }

  public void leave() {
    int end = entered.pop();
    position = end < 0 ? position + 2 : end;
  }

  /** True while the element entered last has children left: before its end, or before 00 00. */
  public boolean hasChildren() {
    int end = entered.peek();
    if (end >= 0) {
      return position < end;
    }
    return held.byteAt(position) != 0 || held.byteAt(position + 1) != 0;
  }

  public byte[] readContents() {
    int header = headerLength();
    if (header < 0) {
      return null;
    }
    int length = contentLength();
    if (length < 0) {
      throw new ConfigException(446, "Indefinite length of a primitive element");
    }
    if (position + header + length > held.size()) {
      return null;
    }
    byte[] contents = java.util.Arrays.copyOfRange(held.getBuffer(), position + header, position + header + length);
    position += header + length;
    return contents;
  }

  /** The size of the header at position, or -1 while it has not all arrived. */
  private int headerLength() {
    if (position + 2 > held.size()) {
      return -1;
    }
    int first = held.byteAt(position + 1) & 0xff;
    int count = first > 0x80 ? first & 0x7f : 0;
    return position + 2 + count <= held.size() ? 2 + count : -1;
  }

  /** The length in the header at position; -1 for an indefinite length. */
  private int contentLength() {
    int first = held.byteAt(position + 1) & 0xff;
    if (first < 0x80) {
      return first;
    }
    if (first == 0x80) {
      return -1;
    }
    if (first > 0x84) {
      throw new ConfigException(446, "Unsupported length at " + position);
    }
    int length = 0;
    for (int i = 0; i < (first & 0x7f); i++) {
      length = (length << 8) | (held.byteAt(position + 2 + i) & 0xff);
    }
    return length;
  }
}
