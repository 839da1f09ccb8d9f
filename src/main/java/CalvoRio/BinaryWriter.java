/*
 * Builds DER bytes in memory. Each open constructed element has its own buffer on a stack, and its
 * tag sits on a parallel stack. Primitive writes go to the innermost open buffer, or to the root
 * when none is open. Every begin call needs a matching end call before toByteArray, because
 * closing is the only step that moves an element's bytes into its parent.
 */
package CalvoRio;

import java.math.BigInteger;
import java.util.ArrayDeque;

/**
 * Writes DER: primitive elements, and constructed elements opened with begin and closed with end,
 * each closed element getting its definite length.
 */
public class BinaryWriter {
  private final EncodingBuffer root = new EncodingBuffer();
  /**
   * open and tags are always pushed and popped together, so the top tag belongs to the top buffer.
   */
  private final ArrayDeque<EncodingBuffer> open = new ArrayDeque<>();
  private final ArrayDeque<Integer> tags = new ArrayDeque<>();

  public void beginConstructed(int tag) {
    open.push(new EncodingBuffer());
    tags.push(tag);
  }

  public void endConstructed() {
    if (open.isEmpty()) {
      throw new ProtocolException(445, "No constructed element to end");
    }
    // The element is closed innermost first. Its body is wrapped with its tag and length, then
    // added to the enclosing buffer, so the nesting follows the order of the calls.
    EncodingBuffer body = open.pop();
    body.wrapInTag(tags.pop());
    current().write(body.toByteArray());
  }

  public void beginList(int type) {
    beginConstructed(type);
  }

  public void endList() {
    endConstructed();
  }

  /** Opens a SET. */
  public void writeListStart() {
    beginConstructed(0x31);
  }

  public void writeListEnd() {
    endConstructed();
  }

  public void beginSequence() {
    beginConstructed(0x30);
  }

  public void endSequence() {
    endConstructed();
  }

  public void beginSequence(int tag) {
    beginConstructed(tag);
  }

  public void writeNull() {
    writeTagged(0x05, ByteConstants.EMPTY_BYTES);
  }

  public void writeOid(String oid) {
    writeOid(0x06, oid);
  }

  public void writeInteger(int value) {
    // BigInteger gives the minimal two's-complement bytes that DER requires, e.g. 128 becomes 00
    // 80 so the value is not read as negative.
    writeTagged(0x02, BigInteger.valueOf(value).toByteArray());
  }

  public void writeElement(int tag, byte[] contents) {
    writeTagged(tag, contents);
  }

  /** One primitive element: tag, length, contents. */
  public void writeTagged(int tag, byte[] contents) {
    EncodingBuffer body = new EncodingBuffer();
    body.write(contents);
    body.wrapInTag(tag);
    current().write(body.toByteArray());
  }

  /** A dotted object identifier under the given tag. */
  public void writeOid(int tag, String oid) {
    String[] parts = oid.split("\\.");
    if (parts.length < 2) {
      throw new ProtocolException(445, "Bad object identifier " + oid);
    }
    EncodingBuffer body = new EncodingBuffer();
    // The first two arcs share one value, 40 × first + second. Each value is written in 7-bit
    // groups, high bits first, with 0x80 on every group but the last. For "1.2.840" this gives 42,
    // then 840 as 86 48.
    for (int i = 1; i < parts.length; i++) {
      BigInteger arc = new BigInteger(parts[i]);
      if (i == 1) {
        arc = arc.add(BigInteger.valueOf(40L * Integer.parseInt(parts[0])));
      }
      // Math.max(1, …) makes an arc of 0 still take one zero byte.
      int groups = Math.max(1, (arc.bitLength() + 6) / 7);
      for (int g = groups - 1; g >= 0; g--) {
        int seven = arc.shiftRight(g * 7).intValue() & 0x7f;
        body.appendByte((byte) (g > 0 ? seven | 0x80 : seven));
      }
    }
    writeTagged(tag, body.toByteArray());
  }

  public void beginGroup(int tag) {
    beginConstructed(tag);
  }

  public void endGroup() {
    endConstructed();
  }

  /** The bytes as an OCTET STRING. */
  public void writeBytes(byte[] bytes) {
    writeTagged(0x04, bytes);
  }

  /** Bytes that are already DER. */
  public void writeRaw(byte[] der) {
    current().write(der);
  }

  /** Everything written; elements still open are not included. */
  public byte[] toByteArray() {
    // Elements that are still open stay in their own buffers and are left out until they are
    // ended.
    return root.toByteArray();
  }

  private EncodingBuffer current() {
    return open.isEmpty() ? root : open.peek();
  }
}
