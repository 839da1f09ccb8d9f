/*
 * AES-GCM over javax.crypto.Cipher "AES/GCM/NoPadding" for GcmCipher's contexts. init takes the
 * key, the IV, the additional data, the expected tag (opening only), the tag length in bits, a
 * counter and the direction. An inverted engine works in the other direction: GcmCipher's opening
 * context seals once inverted, which is how AbstractBlockCipher gets a sealing transform from the
 * engine. The counter and tag-bit settings are stored as given; nothing here reads them. The
 * cipher is set up at the first data, so the settings may change until then. When sealing, the
 * final call keeps the tag apart (getTag); when opening, the tag set is checked at the final call.
 */
package CalvoRio;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class GcmEngine {
  private byte[] key;
  private byte[] iv;
  private byte[] additionalData;
  private byte[] tag = new byte[0];
  private int tagLength;
  private long counter;
  private boolean encrypt;
  private boolean inverted;
  private int tagBits;
  private Cipher cipher;

  void init(byte[] key, byte[] iv, byte[] additionalData, byte[] tag, int tagLength, long counter, boolean encrypt) {
    this.key = key;
    this.iv = iv;
    this.additionalData = additionalData;
    this.tag = tag == null ? new byte[0] : tag.clone();
    this.tagLength = tagLength;
    this.counter = counter;
    this.encrypt = encrypt;
    this.cipher = null;
  }

  /** Starts again with another key and IV, and the additional data from offset on. */
  void reinitialize(byte[] key, byte[] iv, byte[] data, int offset) {
    byte[] additional = new byte[data.length - offset];
    System.arraycopy(data, offset, additional, 0, additional.length);
    init(key, iv, additional, tag, tagLength, counter, encrypt);
  }

  void setInverted(boolean inverted) {
    this.inverted = inverted;
  }

  void setTagBits(int tagBits) {
    this.tagBits = tagBits;
  }

  byte[] getTag() {
    return tag;
  }

  void setTag(byte[] tag) {
    this.tag = tag.clone();
  }

  byte[] update(byte[] input, int offset, int length) throws CryptoException {
    byte[] output = cipher().update(input, offset, length);
    return output == null ? new byte[0] : output;
  }

  byte[] encryptFinal(byte[] input) throws CryptoException {
    return doFinal(input);
  }

  byte[] decryptFinal(byte[] input) throws CryptoException {
    return doFinal(input);
  }

  private boolean sealing() {
    return encrypt != inverted;
  }

  private Cipher cipher() throws CryptoException {
    if (cipher == null) {
      try {
        cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(sealing() ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
            new GCMParameterSpec(tagLength, iv));
        if (additionalData != null && additionalData.length > 0)
          cipher.updateAAD(additionalData);
      } catch (GeneralSecurityException ex) {
        throw new CryptoException(ex.getMessage());
      }
    }
    return cipher;
  }

  private byte[] doFinal(byte[] input) throws CryptoException {
    try {
      if (!sealing()) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.writeBytes(input);
        data.writeBytes(tag);
        return cipher().doFinal(data.toByteArray());
      }
      byte[] output = cipher().doFinal(input);
      int dataLength = output.length - tagLength / 8;
      tag = new byte[tagLength / 8];
      System.arraycopy(output, dataLength, tag, 0, tag.length);
      byte[] data = new byte[dataLength];
      System.arraycopy(output, 0, data, 0, dataLength);
      return data;
    } catch (GeneralSecurityException ex) {
      throw new CryptoException(ex.getMessage());
    }
  }
}
