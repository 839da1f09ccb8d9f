/*
 * A running hash under the calls of the stream readers: initialize starts it, transformBlock feeds
 * bytes (copying them to an output when one is given), transformFinalBlock feeds the last bytes and
 * finishes, and getHash gives the result. DigestState (over digests) and KeyedHashAlgorithm (over
 * MACs) supply reset, update and doFinal.
 */
package CalvoRio;

public abstract class HashAlgorithm {
  private byte[] hash = new byte[0];

  public abstract void reset();

  public abstract void update(byte[] b, int off, int len);

  /** Finishes the hash, returns it and starts the state afresh. */
  public abstract byte[] doFinal();

  public void initialize() {
    reset();
  }

  /** Feeds the bytes and, when out is given, copies them there; returns the count fed. */
  public int process(byte[] b, int off, int len, byte[] out, int outOff) {
    update(b, off, len);
    if (out != null)
      System.arraycopy(b, off, out, outOff, len);
    return len;
  }

  public int transformBlock(byte[] b, int off, int len, byte[] out, int outOff) {
    return process(b, off, len, out, outOff);
  }

  /** Feeds the last bytes, finishes the hash and returns a copy of the bytes fed. */
  public byte[] transformFinalBlock(byte[] b, int off, int len) {
    update(b, off, len);
    hash = doFinal();
    byte[] copy = new byte[len];
    System.arraycopy(b, off, copy, 0, len);
    return copy;
  }

  public byte[] getHash() {
    return hash;
  }
}
