/*
 * Base of the block transforms (also named DecryptCodecBase, BlockCipherBase and CipherStreamBase
 * by its subclasses). update cuts the data into whole blocks and runs each through the block hook
 * in place, holding back a short rest; doFinal then hands the rest to finish, which pads it with
 * zeros to a whole block and runs it too. The base is told no direction, so it chains no blocks:
 * each block is transformed on its own.
 *
 * The subclasses name the same parts differently: the block being transformed is both block and
 * buffer (one array); the block hook is processBlock, transform, transformBlock or process, each
 * by default calling the next; the key flag is hasKey, keyed or keyLoaded, the ready flag
 * initialized or active, the mode mode or operation. A subclass that transforms the data itself
 * overrides update(byte[],int,int) and finish, where buffer holds the rest and is replaced by the
 * last output.
 */
package CalvoRio;

import java.io.ByteArrayOutputStream;

public abstract class CodecBase implements CryptoTransform {
  protected byte[] iv;
  protected int blockSize;
  protected int outputBlockSize;
  protected int mode;
  protected int operation;
  protected int padding;
  protected int feedbackSize;
  protected boolean hasKey;
  protected boolean keyed;
  protected boolean keyLoaded;
  protected boolean hasIv;
  protected boolean initialized;
  protected boolean active;
  protected boolean streamMode;
  protected boolean noPadding;
  protected boolean aeadMode;
  protected byte[] block;
  protected byte[] buffer;
  private byte[] rest = new byte[0];

  protected CodecBase(byte[] iv, int blockSize, int outputBlockSize, int mode, int padding, int feedbackSize) {
    this.iv = iv == null ? null : iv.clone();
    this.blockSize = blockSize;
    this.outputBlockSize = outputBlockSize;
    this.mode = mode;
    this.operation = mode;
    this.padding = padding;
    this.feedbackSize = feedbackSize;
    this.block = this.buffer = new byte[blockSize];
  }

  protected void processBlock() throws Exception {
    transform();
  }

  protected void transform() throws Exception {
    transformBlock();
  }

  protected void transformBlock() throws Exception {
    process();
  }

  protected void process() throws Exception {
  }

  /** Transforms the whole blocks of the held-back rest and the data; keeps the new rest. */
  public byte[] update(byte[] input, int offset, int length) throws Exception {
    byte[] data = new byte[rest.length + length];
    System.arraycopy(rest, 0, data, 0, rest.length);
    System.arraycopy(input, offset, data, rest.length, length);
    int whole = data.length - data.length % blockSize;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (int i = 0; i < whole; i += blockSize)
      out.writeBytes(runBlock(data, i, blockSize));
    rest = new byte[data.length - whole];
    System.arraycopy(data, whole, rest, 0, rest.length);
    return out.toByteArray();
  }

  /** Turns buffer, the held-back rest, into the last output: zero-padded to a block and transformed. */
  protected void finish() throws Exception {
    if (buffer.length > 0)
      buffer = runBlock(buffer, 0, buffer.length);
  }

  @Override
  public int update(byte[] input, int offset, int length, byte[] output, int outputOffset) throws Exception {
    byte[] result = update(input, offset, length);
    System.arraycopy(result, 0, output, outputOffset, result.length);
    return result.length;
  }

  @Override
  public byte[] doFinal(byte[] input, int offset, int length) throws Exception {
    byte[] head = update(input, offset, length);
    buffer = rest;
    rest = new byte[0];
    finish();
    byte[] result = new byte[head.length + buffer.length];
    System.arraycopy(head, 0, result, 0, head.length);
    System.arraycopy(buffer, 0, result, head.length, buffer.length);
    return result;
  }

  private byte[] runBlock(byte[] data, int offset, int length) throws Exception {
    block = buffer = new byte[blockSize];
    System.arraycopy(data, offset, block, 0, length);
    processBlock();
    return block;
  }
}
