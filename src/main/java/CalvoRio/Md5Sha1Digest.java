package CalvoRio;

/** MD5 and SHA-1 of the same bytes, joined (36 bytes), as TLS 1.0 signs. */
class Md5Sha1Digest extends DigestState {
  Md5Sha1Digest() {
    super("MD5", "SHA-1");
  }
}
