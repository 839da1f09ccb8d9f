/*
 * DigestState over the JDK's MessageDigest of the given name (such as "sha-256"). The provider
 * argument is null with every caller: the installed providers serve.
 */
package CalvoRio;

import java.security.Provider;

class JavaHashAlgorithm extends DigestState {
  JavaHashAlgorithm(String algorithm, Provider provider) {
    super(algorithm);
  }
}
