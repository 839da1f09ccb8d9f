/*
 * Exercises the crypto provider's lookup of hash and symmetric algorithms by name, a single-block
 * AES encryption through AesSpec's defaults, and how AesCipherSupport classifies cipher names.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class CryptoAlgorithmsTest {
  @Test
  void hashAlgorithmsByNameAndAnUnknownName() {
    JavaCryptoProvider provider = new JavaCryptoProvider();
    // Names are matched as written: SHA256 resolves, while sha-256 throws DigestException; the
    // symmetric name AES is reported lower-cased.
    DigestState sha256 = provider.createHashAlgorithm("SHA256");
    sha256.transformFinalBlock("abc".getBytes(), 0, 3);
    assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
        HexFormat.of().formatHex(sha256.getHash()));
    assertThrows(DigestException.class, () -> provider.createHashAlgorithm("sha-256"));
    assertEquals("aes", provider.createSymmetricAlgorithm("AES").algorithm);
  }

  @Test
  void aesSpecEncryptsByItsDefaultsEcbWithoutPadding() {
    AesSpec aes = new AesSpec();
    // A 16-byte key and one 16-byte input block, so ECB without padding yields exactly one 16-byte
    // output block.
    aes.setKey(HexFormat.of().parseHex("000102030405060708090a0b0c0d0e0f"));
    aes.setInput(HexFormat.of().parseHex("00112233445566778899aabbccddeeff"));
    aes.encrypt();
    assertEquals("69c4e0d86a7b0430d8cdb78070b4c55a", HexFormat.of().formatHex(aes.getOutput()));
  }

  @Test
  void aesNamesAreClassifiedIgnoringCase() {
    AesCipherSupport support = new AesCipherSupport(null, null);
    // A name counts as AES in either case and as GCM only when it says so: aes256gcm is both,
    // AES192 is AES only.
    support.properties.setValue("aes256gcm");
    assertTrue(support.isAesCipher() && support.isAesGcmCipher());
    support.properties.setValue("AES192");
    assertFalse(support.isAesGcmCipher());
    assertTrue(support.isAesCipher());
  }
}
