/*
 * CipherResult under the name SymmetricAlgorithm's encryptors and decryptors have.
 */
package CalvoRio;

public interface CryptoTransform extends CipherResult {
}
