package CalvoRio;

/** MD4 hash (not in the JDK). */
class Md4Digest extends DigestState {
  Md4Digest() {
    super(new org.bouncycastle.crypto.digests.MD4Digest());
  }
}
