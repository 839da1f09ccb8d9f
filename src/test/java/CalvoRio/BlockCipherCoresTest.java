/*
 * Runs single blocks through four block cipher transforms and compares each hex output with a
 * fixed known-answer value.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class BlockCipherCoresTest {
  /**
   * Parses the hex block, runs doFinal over all of it in one call and returns the result as
   * lowercase hex, so the expected strings must be lowercase.
   */
  private static String run(CodecBase transform, String block) throws Exception {
    byte[] data = HexFormat.of().parseHex(block);
    return HexFormat.of().formatHex(transform.doFinal(data, 0, data.length));
  }

  @Test
  void eachCoreGivesItsPublishedVector() throws Exception {
    byte[] zeroKey = new byte[16];
    assertEquals("41ea3a0a94baa940", run(new CipherBlock(zeroKey, null, 0, 0, 8, 0), "0000000000000000"));
    assertEquals("dee9d4d8f7131ed9", run(new KeyedBlockReader(zeroKey, null, 0, 0, 8, 0), "0000000000000000"));
    // RFC 2144 B.1 (CAST-128, 128-bit key).
    byte[] castKey = HexFormat.of().parseHex("0123456712345678234567893456789a");
    assertEquals("238b4fe5847e44b2", run(new KeyedBlockCipher(castKey, null, 0, 0, 0), "0123456789abcdef"));
    // FIPS-197 C.1 (AES-128): operations 3 and 4 run the forward transform, the others the inverse.
    byte[] aesKey = HexFormat.of().parseHex("009e604a6e419cd6a010ed980eea3d8a");
    assertEquals("691f40f880bf48bf793a4bd923d220f5",
        run(new CodecMode(aesKey, null, 3, 0, 16, 0), "00112233445566778899aabbccddeeff"));
    // The same key with operation 0 must turn the forward output back into the plaintext, which
    // checks both directions of one core.
    assertEquals("00112233445566778899aabbccddeeff",
        run(new CodecMode(aesKey, null, 0, 0, 16, 0), "691f40f880bf48bf793a4bd923d220f5"));
  }
}
