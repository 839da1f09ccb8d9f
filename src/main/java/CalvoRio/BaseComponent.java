/*
 * SymmetricAlgorithm under the name the authenticated ciphers' base extends.
 */
package CalvoRio;

public class BaseComponent extends SymmetricAlgorithm {
}
