package CalvoRio;

/** RIPEMD-160 hash (not in the JDK). */
class Ripemd160Digest extends DigestState {
  Ripemd160Digest() {
    super(new org.bouncycastle.crypto.digests.RIPEMD160Digest());
  }
}
