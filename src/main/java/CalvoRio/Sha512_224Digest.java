/*
 * Fixes DigestState to SHA-512/224 by handing its constructor that name, slash included.
 */
package CalvoRio;

/** SHA-512/224 hash. */
class Sha512_224Digest extends DigestState {
  Sha512_224Digest() {
    super("SHA-512/224");
  }
}
