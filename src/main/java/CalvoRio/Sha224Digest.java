/*
 * Fixes DigestState to SHA-224 by handing its constructor that algorithm name.
 */
package CalvoRio;

/** SHA-224 hash. */
class Sha224Digest extends DigestState {
  Sha224Digest() {
    super("SHA-224");
  }
}
