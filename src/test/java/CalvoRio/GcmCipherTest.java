/*
 * Checks AES-GCM sealing against a published vector. A helper wraps a GcmCipher in an anonymous
 * AbstractBlockCipher with an all-zero 32-byte key and a 12-byte IV. Each test gets a fresh
 * processor for each direction. One test seals a zero block and opens it again, and the other
 * shows that a changed byte makes opening fail.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class GcmCipherTest {
  // NIST GCM test case 14: AES-256, zero key, zero 96-bit IV, one zero block, no additional data.
  private static final String SEALED = "cea7403d4d606b6e074ec5d3baf39d18" + "d0d1c8a799996bf0265b98b5d48ab919";

  private static AbstractBlockCipher processor(boolean forEncryption) {
    GcmCipher gcm = new GcmCipher();
    gcm.setIv(new byte[12]);
    // The instance initializer sets the inherited engine and streamMode fields before init runs,
    // so init sees the GCM engine.
    AbstractBlockCipher processor = new AbstractBlockCipher() {
      {
        engine = gcm;
        streamMode = true;
      }
    };
    processor.init(new byte[32], 16, new byte[0], forEncryption);
    return processor;
  }

  @Test
  void encryptWithTagGivesTheNistVectorAndDecryptsBack() throws Exception {
    // The 32-byte result is the 16-byte ciphertext followed by the 16-byte tag, which match the
    // two halves of SEALED.
    byte[] sealed = processor(true).encryptWithTag(new byte[16], 0, 16, true);
    assertEquals(SEALED, HexFormat.of().formatHex(sealed));
    assertArrayEquals(new byte[16], processor(false).decryptWithTag(sealed, 0, sealed.length, true));
  }

  @Test
  void aFlippedBitFailsTheTag() {
    byte[] sealed = HexFormat.of().parseHex(SEALED);
    // Flipping one bit of the ciphertext leaves the tag as it was, so the tag recomputed on
    // opening no longer matches.
    sealed[3] ^= 1;
    assertThrows(CryptoException.class, () -> processor(false).decryptWithTag(sealed, 0, sealed.length, true));
  }
}
