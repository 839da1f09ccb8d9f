/*
 * RandomSource over SecureRandom.
 */
package CalvoRio;

import java.security.SecureRandom;

class JavaRandomGenerator extends RandomSource {
  private final SecureRandom random = new SecureRandom();

  @Override
  public void nextBytes(byte[] buf) {
    // Fills every byte of buf. One SecureRandom instance serves all calls to this generator.
    random.nextBytes(buf);
  }
}
