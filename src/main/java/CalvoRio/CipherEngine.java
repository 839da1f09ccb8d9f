/*
 * Symmetric cipher component over javax.crypto.Cipher, and the root of the cipher classes. Set the
 * key (and IV), the cipher mode (0 CBC, 1 ECB, 2 OFB, 3 CFB) and the padding mode (0 PKCS#7, any
 * other none), give the input, then encrypt or decrypt: the output is ready in getOutput, and the
 * transform that made it is returned. The algorithm is AES unless a subclass names another; the
 * key length picks AES-128, -192 or -256. The size fields are the legal and current sizes in bits
 * that subclasses declare.
 */
package CalvoRio;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherEngine {
  private static final String[] MODES = {"CBC", "ECB", "OFB", "CFB"};

  protected String algorithm = "AES";
  protected byte[] key;
  protected byte[] iv;
  protected SizeRange[] keySizes;
  protected SizeRange[] blockSizes;
  protected KeySizes[] legalKeySizes;
  protected KeySizes[] legalBlockSizes;
  protected int keySize = 128;
  protected int blockSize = 128;
  protected int feedbackSize;
  protected int defaultTagLength;
  protected int cipherMode;
  protected int paddingMode;
  private byte[] input = new byte[0];
  private byte[] output = new byte[0];

  public void setKey(byte[] key) throws CryptoException {
    this.key = key.clone();
  }

  public void setKeyBytes(byte[] key, int offset, int length) throws CryptoException {
    byte[] bytes = new byte[length];
    System.arraycopy(key, offset, bytes, 0, length);
    setKey(bytes);
  }

  /** The key as UTF-8 text. */
  public void setKeyText(String key) throws CryptoException {
    setKey(StringUtil2.getBytes(key, "utf-8"));
  }

  public void setIv(byte[] iv) {
    this.iv = iv.clone();
  }

  public void setCipherMode(int cipherMode) {
    this.cipherMode = cipherMode;
  }

  public void setPaddingMode(int paddingMode) {
    this.paddingMode = paddingMode;
  }

  public void setInput(byte[] input) {
    this.input = input;
  }

  public byte[] getOutput() {
    return output;
  }

  public void generateKey() throws CryptoException {
    setKey(RandomBytes.generate(keySize / 8));
  }

  public void generateIv() throws CryptoException {
    setIv(RandomBytes.generate(blockSize / 8));
  }

  public CryptoTransform createEncryptor(byte[] key, byte[] iv) throws CryptoException {
    return new Transform(algorithm, key, iv, cipherMode, paddingMode, feedbackSize, Cipher.ENCRYPT_MODE);
  }

  public CryptoTransform createDecryptor(byte[] key, byte[] iv) throws CryptoException {
    return new Transform(algorithm, key, iv, cipherMode, paddingMode, feedbackSize, Cipher.DECRYPT_MODE);
  }

  /** Encrypts the input into the output. */
  public CipherResult encrypt() throws CryptoException {
    return run(createEncryptor(key, iv));
  }

  /** Decrypts the input into the output. */
  public CipherResult decrypt() throws CryptoException {
    return run(createDecryptor(key, iv));
  }

  /** Encrypts the data; the additional data is for authenticated engines only. */
  public CipherResult encrypt(byte[] additionalData, byte[] data) throws CryptoException {
    setInput(data);
    return encrypt();
  }

  public CipherResult decrypt(byte[] additionalData, byte[] data) throws CryptoException {
    setInput(data);
    return decrypt();
  }

  /**
   * The transform for data fed in pieces: the one decrypt returns. An authenticated engine's is its
   * opening context, which seals instead once the engine is set inverted (see GcmEngine).
   */
  public CipherTransform createStreamTransform() throws CryptoException {
    return decrypt();
  }

  public CipherTransform createBlockTransform() throws CryptoException {
    return decrypt();
  }

  protected CipherResult run(CipherResult transform) throws CryptoException {
    try {
      output = transform.doFinal(input, 0, input.length);
    } catch (Exception ex) {
      throw new CryptoException(ExceptionMessages.messageOf(ex));
    }
    return transform;
  }

  /** A javax.crypto.Cipher set up by the engine's settings; doFinal leaves it ready for more. */
  static class Transform implements CryptoTransform {
    private final Cipher cipher;

    Transform(String algorithm, byte[] key, byte[] iv, int cipherMode, int paddingMode, int feedbackSize, int direction)
        throws CryptoException {
      String mode = MODES[cipherMode];
      if (cipherMode >= 2 && feedbackSize > 0)
        mode += feedbackSize;
      try {
        cipher = Cipher.getInstance(algorithm + "/" + mode + "/" + (paddingMode == 0 ? "PKCS5Padding" : "NoPadding"));
        SecretKeySpec keySpec = new SecretKeySpec(key, algorithm);
        if (cipherMode == 1 || iv == null)
          cipher.init(direction, keySpec);
        else
          cipher.init(direction, keySpec, new IvParameterSpec(iv));
      } catch (GeneralSecurityException ex) {
        throw new CryptoException(ex.getMessage());
      }
    }

    @Override
    public int update(byte[] input, int offset, int length, byte[] output, int outputOffset) throws Exception {
      return cipher.update(input, offset, length, output, outputOffset);
    }

    @Override
    public byte[] doFinal(byte[] input, int offset, int length) throws Exception {
      return cipher.doFinal(input, offset, length);
    }
  }
}
