/*
 * KeyedHashAlgorithm over javax.crypto.Mac of the given name (such as "hmacsha1"), from the given
 * provider or, when null, from the installed ones.
 */
package CalvoRio;

import java.security.GeneralSecurityException;
import java.security.Provider;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class JavaKeyedHashAlgorithm extends KeyedHashAlgorithm {
  private final Mac mac;

  JavaKeyedHashAlgorithm(String algorithm, Provider provider) throws DigestException {
    try {
      // With a null provider, Mac.getInstance takes the first installed provider that supports the
      // name. An unknown name fails here, in the constructor, not at first use.
      mac = provider == null ? Mac.getInstance(algorithm) : Mac.getInstance(algorithm, provider);
    } catch (GeneralSecurityException ex) {
      throw new DigestException(ex.getMessage());
    }
  }

  @Override
  public void setKey(byte[] key) throws CryptoException {
    try {
      // setKey must run before update or doFinal, because an uninitialised Mac throws
      // IllegalStateException. The key spec is labelled with the Mac's own algorithm name.
      mac.init(new SecretKeySpec(key, mac.getAlgorithm()));
    } catch (GeneralSecurityException ex) {
      throw new CryptoException(ex.getMessage());
    }
  }

  @Override
  public void reset() {
    mac.reset();
  }

  @Override
  public void update(byte[] b, int off, int len) {
    mac.update(b, off, len);
  }

  @Override
  public byte[] doFinal() {
    // Returns the tag and resets the Mac, so the next message can be hashed with the same key
    // without calling setKey again.
    return mac.doFinal();
  }
}
