/*
 * Tests the encoder that turns a table of code lengths into literal lengths and repeat codes with
 * extra counts. It then counts their frequencies into a Huffman tree and writes them.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class CodeLengthEncoderTest {

  /**
   * Sets the lengths directly before encode, on an encoder sized to the table.
   */
  private static CodeLengthEncoder encode(byte[] lengths) {
    CodeLengthEncoder e = new CodeLengthEncoder(lengths.length, 15);
    e.codeLengths = lengths;
    e.encode();
    return e;
  }

  @Test
  void runsBecomeRepeatCodesAndAreWritten() {
    byte[] lengths = new byte[26];
    Arrays.fill(lengths, 0, 5, (byte) 8);
    lengths[25] = 5;
    CodeLengthEncoder e = encode(lengths);
    // The five 8s give 8, then 16 repeating it 4 times (extra 1). The 20 zeros at indices 5 to 24
    // give one 18 with extra 20 - 11 = 9.
    assertArrayEquals(new byte[] {8, 16, 18, 5}, Arrays.copyOf(e.codes, e.count));
    assertEquals(1, e.repeatCounts[1]);
    assertEquals(9, e.repeatCounts[2]);

    HuffmanTree tree = new HuffmanTree(19, 7);
    e.countFrequencies(tree);
    assertEquals(1, tree.frequencies[18]);
    tree.codeLengths[5] = 2; tree.codeLengths[8] = 2; tree.codeLengths[16] = 2; tree.codeLengths[18] = 2;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    BitOutputStream bits = new BitOutputStream(out);
    e.writeTo(bits, tree);
    bits.flush();
    // 19 lengths of 4 bits, four 2-bit codes, then 2 + 7 extra bits: 93 bits.
    assertEquals(12, out.size());
  }

  @Test
  void trailingZerosAreDroppedButOneEntryStays() {
    // Trailing zeros are dropped, but all-zero input still keeps a single 0 code.
    CodeLengthEncoder e = encode(new byte[] {0, 0, 0, 0});
    assertEquals(1, e.count);
    assertEquals(0, e.codes[0]);
    e = encode(new byte[] {3, 0, 0, 0, 3});
    // The three zeros between the 3s become one 17 code.
    assertArrayEquals(new byte[] {3, 17, 3}, Arrays.copyOf(e.codes, e.count));
    assertThrows(IllegalArgumentException.class, () -> new HuffmanTree(19, 7).writeSymbol(4));
  }
}
