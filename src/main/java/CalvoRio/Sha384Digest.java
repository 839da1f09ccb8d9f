/*
 * Fixes DigestState to SHA-384 by handing its constructor that algorithm name.
 */
package CalvoRio;

/** SHA-384 hash. */
class Sha384Digest extends DigestState {
  Sha384Digest() {
    super("SHA-384");
  }
}
