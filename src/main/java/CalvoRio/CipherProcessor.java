/*
 * An authenticated cipher driven in chunks: init with key, tag (MAC) size in bytes, nonce and
 * direction, then process chunks, the last with isFinal set.
 */
package CalvoRio;

public interface CipherProcessor {
  byte[] process(byte[] input, int offset, int length, boolean isFinal) throws Exception;

  byte[] processFinal(byte[] buffer, int index, int count, boolean isFinal) throws Exception;

  void init(byte[] key, int macSize, byte[] nonce, boolean forEncryption) throws CryptoException;

  byte[] encryptWithTag(byte[] input, int offset, int length, boolean isFinal) throws Exception;

  byte[] decryptWithTag(byte[] input, int offset, int length, boolean isFinal) throws Exception;
}
