package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class OptimumEncoderTest {
  /** Chooses every symbol of data, as "length/back" strings. */
  private static List<String> symbols(byte[] data) {
    // lc 3, lp 0, pb 2, 64 KiB dictionary, niceLen 32, hash-chain finder at its default depth
    OptimumEncoder encoder = new OptimumEncoder(new RangeEncoder(), 3, 0, 2, 1 << 16, 0, 32, LzWindow.MF_HC4, 0);
    encoder.window.fillWindow(data, 0, data.length);
    encoder.window.setFlushing();
    List<String> out = new ArrayList<>();
    for (int coded = 0; coded < data.length; ) {
      int length = encoder.encodeSymbol();
      out.add(length + "/" + encoder.back);
      coded += length;
    }
    return out;
  }

  @Test
  void repeatsBecomeAMatchAndThenARepeatedDistance() {
    byte[] data = "abcdefgh".repeat(40).getBytes();
    List<String> expected = new ArrayList<>(List.of("1/-1", "1/-1", "1/-1", "1/-1", "1/-1", "1/-1", "1/-1", "1/-1"));
    // past niceLen the finder extends the match 8 back (distance 7 + 4) to the 273-byte maximum;
    // the rest repeats that distance (rep0)
    expected.add("273/11");
    expected.add("39/0");
    assertEquals(expected, symbols(data));
  }

  @Test
  void aShortFarMatchLosesToLiterals() {
    byte[] data = new byte[300];
    for (int i = 0; i < data.length; i++) {
      data[i] = (byte) (i * 7 + i / 3);
    }
    data[298] = data[1];
    data[299] = data[2];
    // a 2-byte match 297 back (0x80 or more) is demoted, so every symbol is a literal
    assertTrue(symbols(data).stream().allMatch("1/-1"::equals));
    data[20] = data[1];
    data[21] = data[2];
    // the same 2 bytes 19 back are taken
    assertTrue(symbols(data).contains("2/22"), symbols(data).toString());
  }
}
