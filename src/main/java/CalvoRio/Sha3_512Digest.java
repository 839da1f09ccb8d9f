package CalvoRio;

/** SHA3-512 hash; setKeccak(true) turns it into the original Keccak-512 padding. */
class Sha3_512Digest extends DigestState {
  Sha3_512Digest() {
    super("SHA3-512");
  }

  /** Switches between Keccak-512 and SHA3-512, starting afresh. */
  public void setKeccak(boolean keccak) {
    if (keccak)
      useDigest(new org.bouncycastle.crypto.digests.KeccakDigest(512));
    else
      useDigest(new org.bouncycastle.crypto.digests.SHA3Digest(512));
  }
}
