/*
 * A public-key algorithm (RSA, DSA, EC) of a CryptoProvider, known by its name.
 */
package CalvoRio;

public abstract class AsymmetricAlgorithm {
  protected final String algorithm;

  protected AsymmetricAlgorithm(String algorithm) {
    this.algorithm = algorithm;
  }
}
