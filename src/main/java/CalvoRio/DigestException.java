/*
 * Checked error of the hash and cipher providers; a CryptoException, so overrides may narrow to it.
 */
package CalvoRio;

public class DigestException extends CryptoException {
   public DigestException(String message) {
      super(message);
   }
}
