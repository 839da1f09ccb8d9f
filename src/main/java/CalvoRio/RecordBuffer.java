package CalvoRio;

/**
 * A reusable record buffer. As text, one object holds a field's text for the life of its owner,
 * and is cleared or refilled in place; as bytes (the ByteAccumulator it is), bytes are appended
 * one at a time or as the first len bytes of an array, and read back whole.
 */
public class RecordBuffer extends ByteAccumulator {
  private final StringBuilder text = new StringBuilder();

  public String getValue() {
    return text.toString();
  }

  /**
   * Replaces the text; null leaves the buffer empty.
   */
  public void setValue(String value) {
    text.setLength(0);
    if (value != null) {
      text.append(value);
    }
  }

  /**
   * Empties the text and the bytes.
   */
  @Override
  public int clear() {
    text.setLength(0);
    return super.clear();
  }

  public String getText() {
    return getValue();
  }

  public void setText(String value) {
    setValue(value);
  }

  /**
   * Whether the text is s, ignoring case (a name such as a transform's).
   */
  public boolean matches(String s) {
    return s != null && s.equalsIgnoreCase(text.toString());
  }

  /**
   * Replaces every occurrence of target in the text with replacement.
   */
  public void replace(String target, String replacement) {
    setValue(text.toString().replace(target, replacement));
  }

  public void append(String value) {
    text.append(value);
  }

  public int indexOf(String s) {
    return text.indexOf(s);
  }

  /**
   * Drops the first count characters.
   */
  public void deleteLeading(int count) {
    text.delete(0, Math.min(count, text.length()));
  }

  /**
   * Whether the text is the same as s, case included.
   */
  public boolean equals(String s) {
    return s != null && s.contentEquals(text);
  }

  @Override
  public String toString() {
    return text.toString();
  }

  public void append(byte value)
  {
    appendByte(value);
  }

  public void append(byte[] data, int len)
  {
    appendBytesPrefix(data, len);
  }

  public int size()
  {
    return length();
  }

  public byte[] toArray()
  {
    return getBytes();
  }

  public int getLength()
  {
    return length();
  }

  /**
   * Appends the first len bytes of data.
   */
  public void write(byte[] data, int len)
  {
    appendBytesPrefix(data, len);
  }
}
