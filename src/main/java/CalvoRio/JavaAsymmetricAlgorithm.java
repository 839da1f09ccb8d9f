/*
 * AsymmetricAlgorithm of the Java provider. The provider argument is null with every caller.
 */
package CalvoRio;

import java.security.Provider;

class JavaAsymmetricAlgorithm extends AsymmetricAlgorithm {
  JavaAsymmetricAlgorithm(String algorithm, Provider provider) {
    super(algorithm);
  }
}
