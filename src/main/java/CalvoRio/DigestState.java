package CalvoRio;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Running state of one hash (a HashAlgorithm). The JDK's MessageDigest does the work; where the
 * JDK lacks the algorithm, a BouncyCastle digest does. Several JDK parts give their results
 * joined in order.
 */
public abstract class DigestState extends HashAlgorithm implements Cloneable {
  private MessageDigest[] parts;
  private org.bouncycastle.crypto.Digest bc;

  /** State over the JDK digests of the given names, whose results are joined. */
  protected DigestState(String... names) {
    parts = new MessageDigest[names.length];
    try {
      for (int i = 0; i < names.length; i++)
        parts[i] = MessageDigest.getInstance(names[i]);
    } catch (NoSuchAlgorithmException ex) {
      throw new IllegalStateException(ex);
    }
  }

  /** State over a BouncyCastle digest. */
  protected DigestState(org.bouncycastle.crypto.Digest bc) {
    useDigest(bc);
  }

  /** Switches this state to a BouncyCastle digest, dropping what was fed before. */
  protected void useDigest(org.bouncycastle.crypto.Digest bc) {
    this.bc = bc;
    this.parts = null;
  }

  @Override
  public void reset() {
    if (bc != null)
      bc.reset();
    else
      for (MessageDigest md : parts)
        md.reset();
  }

  @Override
  public void update(byte[] b, int off, int len) {
    if (bc != null)
      bc.update(b, off, len);
    else
      for (MessageDigest md : parts)
        md.update(b, off, len);
  }

  @Override
  public byte[] doFinal() {
    if (bc != null) {
      byte[] out = new byte[bc.getDigestSize()];
      bc.doFinal(out, 0);
      return out;
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (MessageDigest md : parts)
      out.writeBytes(md.digest());
    return out.toByteArray();
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    DigestState c = (DigestState) super.clone();
    if (bc != null)
      c.bc = (org.bouncycastle.crypto.Digest) ((org.bouncycastle.util.Memoable) bc).copy();
    else {
      c.parts = new MessageDigest[parts.length];
      for (int i = 0; i < parts.length; i++)
        c.parts[i] = (MessageDigest) parts[i].clone();
    }
    return c;
  }
}
