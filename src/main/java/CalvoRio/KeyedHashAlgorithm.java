/*
 * A hash under a secret key (a MAC); the key is set before the first bytes.
 */
package CalvoRio;

public abstract class KeyedHashAlgorithm extends HashAlgorithm {
  public abstract void setKey(byte[] key) throws CryptoException;
}
