/*
 * Unchecked error of the cipher code (GcmCipher's constructor, declared to throw DigestException,
 * calls setTagLength, which is declared to throw CryptoException).
 */
package CalvoRio;

public class CryptoException extends RuntimeException {
   public CryptoException(String message) {
      super(message);
   }
}
