package CalvoRio;

/** Source of bytes that fills a caller's buffer, such as a keystream or random generator. */
public abstract class RandomSource {
  protected RandomSource() {
  }

  /** Overwrites every byte of the buffer with the source's next bytes. */
  public abstract void nextBytes(byte buf[]);
}
