package CalvoRio;

/** SHAKE128 with its standard 256-bit output. */
class Shake128Digest extends DigestState {
  Shake128Digest() {
    super(new org.bouncycastle.crypto.digests.SHAKEDigest(128));
  }
}
