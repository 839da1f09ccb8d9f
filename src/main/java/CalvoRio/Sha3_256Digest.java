package CalvoRio;

/** SHA3-256 hash; setKeccak(true) turns it into the original Keccak-256 padding. */
class Sha3_256Digest extends DigestState {
  Sha3_256Digest() {
    super("SHA3-256");
  }

  /** Switches between Keccak-256 and SHA3-256, starting afresh. */
  public void setKeccak(boolean keccak) {
    if (keccak)
      useDigest(new org.bouncycastle.crypto.digests.KeccakDigest(256));
    else
      useDigest(new org.bouncycastle.crypto.digests.SHA3Digest(256));
  }
}
