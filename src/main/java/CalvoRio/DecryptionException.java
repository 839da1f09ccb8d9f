package CalvoRio;

/**
 * Unchecked coded error of the message decryption code; it has the shape of ConfigException.
 */
public class DecryptionException extends ConfigException {
   public DecryptionException(int code, String message) {
      super(code, message);
   }
}
