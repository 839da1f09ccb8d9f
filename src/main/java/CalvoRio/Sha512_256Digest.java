/*
 * Fixes DigestState to SHA-512/256 by handing its constructor that name, slash included.
 */
package CalvoRio;

/** SHA-512/256 hash. */
class Sha512_256Digest extends DigestState {
  Sha512_256Digest() {
    super("SHA-512/256");
  }
}
