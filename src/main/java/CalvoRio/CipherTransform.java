/*
 * A cipher transform fed in pieces: update turns a chunk into the output it can give so far and
 * returns its length; doFinal turns the last chunk and hands out all output still held back.
 */
package CalvoRio;

public interface CipherTransform {
  int update(byte[] input, int offset, int length, byte[] output, int outputOffset) throws Exception;

  byte[] doFinal(byte[] input, int offset, int length) throws Exception;
}
