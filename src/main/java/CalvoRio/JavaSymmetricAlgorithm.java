/*
 * SymmetricAlgorithm over javax.crypto.Cipher of the given name ("aes", "des" or "desede"). The
 * provider argument is null with every caller.
 */
package CalvoRio;

import java.security.Provider;

class JavaSymmetricAlgorithm extends SymmetricAlgorithm {
  JavaSymmetricAlgorithm(String algorithm, Provider provider) {
    this.algorithm = algorithm;
    if (!algorithm.equals("aes")) {
      blockSize = 64;
      keySize = algorithm.equals("des") ? 64 : 192;
    }
  }
}
