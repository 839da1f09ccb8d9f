package CalvoRio;

/** SHA3-224 hash; setKeccak(true) turns it into the original Keccak-224 padding. */
class Sha3_224Digest extends DigestState {
  Sha3_224Digest() {
    super("SHA3-224");
  }

  /** Switches between Keccak-224 and SHA3-224, starting afresh. */
  public void setKeccak(boolean keccak) {
    if (keccak)
      useDigest(new org.bouncycastle.crypto.digests.KeccakDigest(224));
    else
      useDigest(new org.bouncycastle.crypto.digests.SHA3Digest(224));
  }
}
