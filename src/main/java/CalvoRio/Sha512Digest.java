/*
 * Fixes DigestState to SHA-512 by handing its constructor that algorithm name.
 */
package CalvoRio;

/** SHA-512 hash. */
class Sha512Digest extends DigestState {
  Sha512Digest() {
    super("SHA-512");
  }
}
