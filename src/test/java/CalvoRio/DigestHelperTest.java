/*
 * Checks DigestHelper, which digests data by algorithm name or code and reports progress to an
 * optional event sink. The HMAC test sets the helper's fields and then calls reset before reading
 * the digest. The streaming test compares a one-shot text digest with a streamed one and records
 * the progress events. The last test shows that rejected names or codes leave the current
 * algorithm as it was.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class DigestHelperTest {
  private static final byte[] DATA = "what do ya want for nothing?".getBytes();

  @Test
  void hmacSha256GivesTheRfc4231Vector() {
    DigestHelper h = new DigestHelper();
    h.setAlgorithmName("hmacsha256");
    // The HMAC key "Jefe" is passed through setIv, and the data to digest through setKey.
    h.setIv("Jefe".getBytes());
    h.setKey(DATA);
    h.setFinalized(false);
    // getDigest is read right after reset, and it returns the HMAC of DATA under the key "Jefe".
    h.reset();
    assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843",
        HexFormat.of().formatHex(h.getDigest()));
    assertEquals(13, h.getAlgorithm());
  }

  @Test
  void streamedDataGivesTheOneShotDigestAsTextAndReportsProgress() {
    StringBuilder events = new StringBuilder();
    DigestHelper h = new DigestHelper(new DigestEventSink() {
      public void notifyProgress(int percent, String message) {
        events.append(percent).append(message).append(';');
      }

      public void notifyStatus(long seq, int messageID) {
      }
    });
    // The name is given with an underscore, but the progress events report it as SHA3-256.
    h.setAlgorithmName("SHA3_256");
    String oneShot = h.digestString("abc");
    h.updateFromStream(new ByteArrayInputStream("abc".getBytes()));
    // After digestString, getDigest returns the same hex text as bytes, not the raw digest.
    assertEquals(oneShot, new String(h.getDigest()));
    // Each of the two digest calls reports one progress event at 100 with the algorithm's name.
    assertEquals("100SHA3-256;100SHA3-256;", events.toString());
    assertEquals("3a985da74fe225b2045c172d6bd390bd855f086e3e9d525b46bfe24511431532", oneShot);
  }

  @Test
  void unknownNamesAndCodesAreRejected() {
    DigestHelper h = new DigestHelper();
    assertThrows(WrappedException.class, () -> h.setAlgorithmName("SHA999"));
    assertThrows(WrappedException.class, () -> h.setAlgorithm(23));
    // Both failures leave the default algorithm, SHA256, in place.
    assertEquals("SHA256", h.getAlgorithmName());
  }
}
