/*
 * WinZip AES counter mode: the keystream is AES of a 16-byte little-endian counter starting at 1,
 * XORed over the data in place; calls of any length follow on from each other.
 */
package CalvoRio;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

class AesCipher {
  private final Cipher aes;
  private final byte[] counter = new byte[16];
  private final byte[] keystream = new byte[16];
  private int used = 16;

  AesCipher(byte[] key) throws CryptoException {
    try {
      aes = Cipher.getInstance("AES/ECB/NoPadding");
      aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
    } catch (GeneralSecurityException ex) {
      throw new CryptoException(ex.getMessage());
    }
  }

  int getBlockSize() {
    return 16;
  }

  void transform(byte[] buffer, int offset, int length) throws CryptoException {
    for (int i = offset; i < offset + length; i++) {
      if (used == 16)
        nextBlock();
      buffer[i] ^= keystream[used++];
    }
  }

  private void nextBlock() throws CryptoException {
    for (int i = 0; i < counter.length && ++counter[i] == 0; i++) {
    }
    try {
      aes.doFinal(counter, 0, 16, keystream, 0);
    } catch (GeneralSecurityException ex) {
      throw new CryptoException(ex.getMessage());
    }
    used = 0;
  }
}
