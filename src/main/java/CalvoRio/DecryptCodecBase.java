/*
 * CodecBase under the name some of its subclasses extend.
 */
package CalvoRio;

public abstract class DecryptCodecBase extends CodecBase {
  protected DecryptCodecBase(byte[] iv, int blockSize, int outputBlockSize, int mode, int padding, int feedbackSize) {
    super(iv, blockSize, outputBlockSize, mode, padding, feedbackSize);
  }
}
