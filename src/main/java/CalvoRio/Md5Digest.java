/*
 * Gives DigestState the algorithm name MD5 for MD5 hashes.
 */
package CalvoRio;

/** MD5 hash. */
class Md5Digest extends DigestState {
  Md5Digest() {
    super("MD5");
  }
}
