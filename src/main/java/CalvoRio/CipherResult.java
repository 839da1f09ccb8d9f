/*
 * CipherTransform under the name the engines' encrypt and decrypt calls return.
 */
package CalvoRio;

public interface CipherResult extends CipherTransform {
}
