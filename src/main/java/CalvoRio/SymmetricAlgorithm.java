/*
 * CipherEngine under the name the algorithm providers use (legal sizes, createEncryptor and
 * createDecryptor).
 */
package CalvoRio;

public class SymmetricAlgorithm extends CipherEngine {
}
