/*
 * Random bytes component: set the length, generate, then read getBytes. The bytes come from
 * SecureRandom whatever algorithm code is set (CryptoUtils sets 3).
 */
package CalvoRio;

import java.security.SecureRandom;

class SecureRandomSource {
  private final SecureRandom random = new SecureRandom();
  private int algorithm;
  private int length;
  private byte[] bytes = new byte[0];

  public void setAlgorithm(int algorithm) {
    this.algorithm = algorithm;
  }

  public void setLength(int length) {
    this.length = length;
  }

  public void generate() {
    bytes = new byte[length];
    random.nextBytes(bytes);
  }

  public byte[] getBytes() {
    return bytes;
  }
}
