package CalvoRio;

/** SHAKE256 with its standard 512-bit output. */
class Shake256Digest extends DigestState {
  Shake256Digest() {
    super(new org.bouncycastle.crypto.digests.SHAKEDigest(256));
  }
}
