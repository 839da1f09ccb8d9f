/*
 * Fixes DigestState to SHA-256 by handing its constructor that algorithm name.
 */
package CalvoRio;

/** SHA-256 hash. */
class Sha256Digest extends DigestState {
  Sha256Digest() {
    super("SHA-256");
  }
}
