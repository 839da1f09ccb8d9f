package CalvoRio;

/** SHA3-384 hash; setKeccak(true) turns it into the original Keccak-384 padding. */
class Sha3_384Digest extends DigestState {
  Sha3_384Digest() {
    super("SHA3-384");
  }

  /** Switches between Keccak-384 and SHA3-384, starting afresh. */
  public void setKeccak(boolean keccak) {
    if (keccak)
      useDigest(new org.bouncycastle.crypto.digests.KeccakDigest(384));
    else
      useDigest(new org.bouncycastle.crypto.digests.SHA3Digest(384));
  }
}
