/*
 * An authenticated transform that can be set up again with another key, IV and additional data.
 */
package CalvoRio;

public interface AeadContext extends AeadResult {
  /** Starts the context afresh; a context that cannot does not support it. */
  default void reinitialize(byte[] key, byte[] iv, byte[] data, int offset) throws CryptoException {
    throw new UnsupportedOperationException("This context cannot be reinitialized.");
  }
}
