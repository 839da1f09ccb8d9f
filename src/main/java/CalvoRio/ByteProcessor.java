package CalvoRio;

/**
 * A stage of a byte pipeline: process hands its output to the sink. This base passes the bytes on
 * unchanged; a subclass that transforms them (decrypts, inflates) overrides process.
 */
class ByteProcessor {
  protected ByteSink sink;

  public void setSink(ByteSink sink) {
    this.sink = sink;
  }

  public void process(byte[] data, int offset, int length) {
    this.sink.write(data, offset, length);
  }
}
