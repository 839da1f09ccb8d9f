/*
 * Checks DigestEngine, a digest selected by algorithm name. hash feeds one buffer with the final
 * flag set and returns the result as lowercase hex. The tests compare that output with known
 * vectors and reject an unknown name. They also fork a running digest with copy, showing that the
 * fork and the original go on separately.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class DigestEngineTest {
  private static String hash(String alg, String text) throws Exception {
    DigestEngine d = new DigestEngine();
    d.setAlgorithm(alg);
    // The inputs are plain ASCII, so the platform default charset gives the same bytes on any
    // platform.
    byte[] b = text.getBytes();
    d.update(b, 0, b.length, true);
    return HexFormat.of().formatHex(d.getDigest());
  }

  @Test
  void namedDigestsGivePublishedValues() throws Exception {
    assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", hash("SHA-256", "abc"));
    assertEquals("8eb208f7e05d987a9b044a8e98c6b087f15a0bfc", hash("ripemd160", "abc"));
    assertEquals("4e03657aea45a94fc7d47ba826c8d667c0d1e6e33a64a036ec44f58fa12d6c45", hash("keccak256", "abc"));
    // md5sha1 yields 36 bytes, the 16 of MD5 followed by the 20 of SHA-1, and the hex string is
    // twice that long.
    assertEquals(36, hash("md5sha1", "abc").length() / 2);
    assertThrows(DigestException.class, () -> new DigestEngine().setAlgorithm("sha-999"));
  }

  @Test
  void copyForksTheRunningStateOnlyForClonableAlgorithms() throws Exception {
    DigestEngine d = new DigestEngine();
    d.setAlgorithm("sha256");
    // Passing false leaves the digest open, so more data can follow.
    d.update("ab".getBytes(), 0, 2, false);
    // The fork takes the running state after "ab"; each side then adds its own last byte.
    Digest fork = d.copy();
    d.update("c".getBytes(), 0, 1, true);
    fork.update("x".getBytes(), 0, 1, true);
    assertEquals(hash("sha256", "abc"), HexFormat.of().formatHex(d.getDigest()));
    assertEquals(hash("sha256", "abx"), HexFormat.of().formatHex(fork.getDigest()));
    // Switching algorithms on the same engine is allowed; md2 cannot be forked, so copy fails.
    d.setAlgorithm("md2");
    assertThrows(ProtocolException.class, d::copy);
  }
}
