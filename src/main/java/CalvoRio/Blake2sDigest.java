/*
 * Gives DigestState a new BouncyCastle BLAKE2s engine with its default settings.
 */
package CalvoRio;

/** BLAKE2s-256 hash. */
class Blake2sDigest extends DigestState {
  Blake2sDigest() {
    super(new org.bouncycastle.crypto.digests.Blake2sDigest());
  }
}
