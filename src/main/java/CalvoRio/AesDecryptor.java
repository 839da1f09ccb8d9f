/*
 * AES decrypting transform over javax.crypto.Cipher, by SymmetricAlgorithm's mode and padding codes.
 */
package CalvoRio;

import javax.crypto.Cipher;

class AesDecryptor extends CipherEngine.Transform {
  AesDecryptor(byte[] key, byte[] iv, int cipherMode, int paddingMode, int feedbackSize) throws CryptoException {
    super("AES", key, iv, cipherMode, paddingMode, feedbackSize, Cipher.DECRYPT_MODE);
  }
}
