/*
 * Gives DigestState a new BouncyCastle BLAKE2b engine with its default settings.
 */
package CalvoRio;

/** BLAKE2b-512 hash. */
class Blake2bDigest extends DigestState {
  Blake2bDigest() {
    super(new org.bouncycastle.crypto.digests.Blake2bDigest());
  }
}
