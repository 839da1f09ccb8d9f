/*
 * AES encrypting transform over javax.crypto.Cipher, by SymmetricAlgorithm's mode and padding codes.
 */
package CalvoRio;

import javax.crypto.Cipher;

class AesEncryptor extends CipherEngine.Transform {
  AesEncryptor(byte[] key, byte[] iv, int cipherMode, int paddingMode, int feedbackSize) throws CryptoException {
    super("AES", key, iv, cipherMode, paddingMode, feedbackSize, Cipher.ENCRYPT_MODE);
  }
}
