/*
 * Fixes DigestState to SHA-1 by handing its constructor that algorithm name.
 */
package CalvoRio;

/** SHA-1 hash. */
class Sha1Digest extends DigestState {
  Sha1Digest() {
    super("SHA-1");
  }
}
