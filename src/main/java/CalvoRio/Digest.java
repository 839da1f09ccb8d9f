package CalvoRio;

/** A hash chosen by name: fed in chunks, finished by the last chunk, and forkable mid-stream. */
public interface Digest extends Cloneable {
  void setAlgorithm(String algorithm) throws DigestException;

  void update(byte[] data, int offset, int length, boolean finish) throws DigestException;

  void reset() throws DigestException;

  byte[] getDigest();

  Digest copy() throws ProtocolException;

  Object clone() throws CloneNotSupportedException;
}
