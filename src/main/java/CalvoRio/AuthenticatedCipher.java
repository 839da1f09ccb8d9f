/*
 * Base for authenticated ciphers. Subclasses supply sealBlocks and sealBlocksWithAd, and the
 * encrypt and decrypt entry points route the stored key, IV, nonce and tag into them. The
 * no-argument encrypt first creates a key if none is set, and decrypt passes the stored tag to
 * sealBlocksWithAd. The two-argument forms store their input before calling a subclass method and
 * pass its result through run. Tag lengths are checked against the tagLengths ranges that a
 * subclass fills in.
 */
package CalvoRio;

public abstract class AuthenticatedCipher extends AbstractBase {
  protected byte[] tag = new byte[0];
  /**
   * Starts as an empty array, so a nonce that is never set reaches the subclass as zero bytes
   * rather than null.
   */
  private byte[] nonce = new byte[0];
  private int tagLength;
  protected LengthRange[] tagLengths = null;

  public void setNonce(byte[] nonce) {
    // Cloning keeps later changes to the caller's array from altering the stored nonce.
    this.nonce = nonce.clone();
  }

  public int getTagLength() {
    return this.tagLength;
  }

  public void setTagLength(int tagLength) throws CryptoException {
    // Zero is accepted without looking at the ranges; any other value must appear in one of the
    // tagLengths ranges.
    if (tagLength != 0 && !isValidTagLength(tagLength)) {
      throw new CryptoException("Tag length is not valid.");
    }

    this.tagLength = tagLength;
  }

  @Override
  public void setIv(byte[] iv) {
    this.iv = iv.clone();
  }

  public abstract AeadResult sealBlocks(byte[] aad, byte[] k, byte[] v) throws CryptoException;

  public abstract AeadResult sealBlocksWithAd(byte[] aad, byte[] k, byte[] v, byte[] uTag) throws CryptoException;

  @Override
  public CipherResult encrypt() throws CryptoException {
    // A key is generated only on this path; decrypt works with whatever key is already set.
    if (this.key == null) {
      generateKey();
    }

    return this.sealWith(this.key, this.iv, this.nonce);
  }

  @Override
  public CipherResult decrypt() throws CryptoException {
    return this.openWith(this.key, this.iv, this.nonce);
  }

  @Override
  public CipherResult encrypt(byte[] aad, byte[] plaintext) throws CryptoException {
    setInput(plaintext);
    return run(sealBlocks(key, iv, aad));
  }

  @Override
  public CipherResult decrypt(byte[] aad, byte[] ciphertext) throws CryptoException {
    setInput(ciphertext);
    return run(sealBlocksWithAd(key, iv, aad, tag));
  }

  public AeadResult sealWith(byte[] k, byte[] iv, byte[] v) throws CryptoException {
    return this.sealBlocks(k, iv, v);
  }

  public AeadResult openWith(byte[] k, byte[] iv, byte[] v) throws CryptoException {
    return this.sealBlocksWithAd(k, iv, v, this.tag);
  }

  private boolean isValidTagLength(int tagLength) {
    for (int i = 0; i < tagLengths.length; i++) {
      LengthRange range = tagLengths[i];
      // Each range is walked from min to max in its step. For example, min 12, max 16 and step 2
      // accept 12, 14 and 16 but not 13.
      for (int j = range.getMin(); j <= range.getMax(); j += range.getStep()) {
        if (j == tagLength) {
          return true;
        }
      }
    }

    return false;
  }
}
