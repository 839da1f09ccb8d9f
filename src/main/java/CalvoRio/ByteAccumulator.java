/*
 * Wraps a ByteBuilder as a mutable byte string. Text goes in as bytes through ByteUtils and comes
 * back out as a String through asString, which toString, contentEquals, lowerCase and toInt all
 * build on. Append methods add to the end, while set methods replace the whole contents. Every
 * mutator returns 0, so that value tells the caller nothing. Null inputs mostly do nothing in the
 * append methods and store empty contents in the set methods.
 */
package CalvoRio;

public class ByteAccumulator
{
  private ByteBuilder buffer = new ByteBuilder();

  public int appendString(String value)
  {
    // A null value leaves the contents untouched, unlike setString, which stores empty text.
    if (value != null)
      buffer.append(ByteUtils.toBytes(value));
    return 0;
  }

  public int appendStringPrefix(String value, int count) {
    // count must not exceed the length of value, because substring(0, count) throws otherwise. A
    // zero or negative count adds nothing.
    if (count > 0)
      buffer.append(ByteUtils.toBytes(value.substring(0, count)));
    return 0;
  }

  public int appendBytes(byte[] data)
  {
    if (data != null)
      buffer.append(data);
    return 0;
  }

  public int appendBytesPrefix(byte[] data, int count) {
    if (count > 0)
      buffer.appendRange(data, 0, count);
    return 0;
  }

  public int appendBytesRange(byte[] data, int startIndex, int count) {
    if (count > 0)
      buffer.appendRange(data, startIndex, startIndex + count);
    return 0;
  }

  public int appendInt(int value)
  {
    // Appends the decimal text of the number, so -42 appends the bytes of "-42".
    buffer.append(ByteUtils.toBytes("" + value));
    return 0;
  }

  public int setString(String value)
  {
    // A null value is stored as empty text rather than keeping the old contents.
    if (value == null) value = "";
    buffer.set(ByteUtils.toBytes(value));
    return 0;
  }

  public int setStringPrefix(String value, int count) {
    if (value == null) value = "";
    if (count >= 0)
      buffer.set(ByteUtils.toBytes(value.substring(0, count)));
    return 0;
  }

  public int setBytes(byte[] data)
  {
    // Null data empties the buffer through clear, and clear's 0 is returned.
    if (data == null)
      return clear();
    buffer.set(data);
    return 0;
  }

  public int setBytesPrefix(byte[] data, int count) {
    return setBytesRange(data, 0, count);
  }

  public int setBytesRange(byte[] data, int startIndex, int count) {
    if (data == null)
      return clear();
    // A negative count leaves the current contents unchanged.
    if (count >= 0)
      buffer.setRange(data, startIndex, count);
    return 0;
  }

  public int appendChar(char value)
  {
    // The cast keeps only the low 8 bits of the char, so a character above 255 loses its high
    // byte.
    buffer.appendByte((byte)value);
    return 0;
  }

  public int appendByte(byte value)
  {
    buffer.appendByte(value);
    return 0;
  }

  public int appendRange(int start, int length)
  {
    buffer.set(buffer.slice(start, length));
    return 0;
  }

  public int appendFrom(int length)
  {
    buffer.set(buffer.copyPrefix(length));
    return 0;
  }

  public int appendBuffer(RecordBuffer inBuffer)
  {
    return appendBytesPrefix(inBuffer.toArray(), inBuffer.length());
  }

  public int appendBuilder(ByteAccumulator input) {
    return appendBytesPrefix(input.getBytes(), input.length());
  }

  public String asString()
  {
    return ByteUtils.fromBytes(buffer.toArray());
  }

  public byte[] getBytes()
  {
    return buffer.toArray();
  }

  public byte[] getRawBytes()
  {
    return buffer.copy();
  }

  public int clear()
  {
    buffer.clear();
    return 0;
  }

  public int length() {
    return buffer.length();
  }

  public boolean contentEquals(String value)
  {
    if (value == null) value = "";
    return asString().equals(value);
  }

  public boolean matchesBytes(byte[] data, int length)
  {
    // Null data matches only an empty accumulator. Otherwise the lengths must agree and data must
    // hold at least length bytes before the first length bytes are compared.
    if (data == null)
      return length() == 0;
    if (length() != length)
      return false;
    if (data.length < length)
      return false;
    return ByteBuilder.regionMatches(buffer.toArray(), 0, data, 0, length);
  }

  public byte[] getBytesFrom(int startIndex)
  {
    // A start that is negative or at or past the end yields null instead of throwing.
    if (startIndex < 0 || startIndex >= length())
      return null;
    return java.util.Arrays.copyOfRange(buffer.toArray(), startIndex, length());
  }

  public char charAt(int index) {
    // An index at or past the end reads as char 0 rather than throwing.
    if (index >= buffer.length())
      return 0;
    return (char)buffer.byteAt(index);
  }

  public int setLength(int newLength) {
    if (buffer.length() == newLength)
      return 0;
    // A shorter target goes through appendRange(0, newLength). A longer one is padded with spaces
    // one appendChar at a time, so length 2 grown to 4 gains two spaces.
    if (buffer.length() > newLength)
      return appendRange(0, newLength);
    for (int i = buffer.length(); i < newLength; i++)
      appendChar(' ');
    return 0;
  }

  public int lowerCase()
  {
    setString(asString().toLowerCase());
    return 0;
  }

  public void resize(int sizeInBytes)
  {
    if (buffer.length() == sizeInBytes) return;
    // Unlike setLength, growth here pads with zero bytes, because a new byte array is zero-filled.
    // For example, 3 bytes resized to 5 gain two 0x00 bytes.
    if (buffer.length() > sizeInBytes)
      buffer.truncate(sizeInBytes);
    else
      buffer.append(new byte[sizeInBytes - buffer.length()]);
  }

  public int toInt()
  {
    return parseInteger(asString());
  }

  public int keepPrefix(int count) {
    // count is clamped to the current length, so asking for more than is stored keeps everything.
    if (count > buffer.length())
      count = buffer.length();
    buffer.set(buffer.copyPrefix(count));
    return 0;
  }

  public int decodeBase64()
    throws ConfigException
  {
    buffer.set(ByteUtils.decodeBase64(buffer.toArray()));
    return 0;
  }

  @Override
  public boolean equals(Object obj) {
    // A String argument is compared by content. Anything else falls back to Object.equals, which
    // is identity.
    if (obj instanceof String)
      return contentEquals((String)obj);
    else {
      return super.equals(obj);
    }
  }

  @Override
  public String toString() {
    return asString();
  }

  /**
   * Reads an optional leading minus sign, then decimal digits, stopping at the first non-digit.
   * "-12ab" gives -12 and "7" gives 7, while "", "-" and " 5" all give 0, since no whitespace or
   * plus sign is skipped.
   */
  private int parseInteger(String data)
  {
    int result = 0;
    if (data == null || data.length() == 0) return result;
    int sign = 1;
    int startIndex = 0;
    if ('-' == data.charAt(0)) {
      sign = -1;
      startIndex++;
    }
    for (int i = startIndex; i < data.length(); i++) {
      if ((data.charAt(i) < '0') || (data.charAt(i) > '9')) {
        result = sign * result;
        return result;
      }
      result = 10 * result + (data.charAt(i) - '0');
    }
    result = sign * result;
    return result;
  }
}
