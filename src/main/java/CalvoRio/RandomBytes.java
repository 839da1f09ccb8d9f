/*
 * Random bytes for keys and IVs, from SecureRandom.
 */
package CalvoRio;

import java.security.SecureRandom;

public class RandomBytes {
  private static final SecureRandom RANDOM = new SecureRandom();

  public static byte[] generate(int length) {
    byte[] bytes = new byte[length];
    RANDOM.nextBytes(bytes);
    return bytes;
  }
}
