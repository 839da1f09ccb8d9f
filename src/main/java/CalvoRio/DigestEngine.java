/*
 * Adapts many DigestState hash implementations to the Digest interface. setAlgorithm must run
 * first: it picks an implementation from a case-insensitive name and resets it. update either
 * streams bytes through process or, when finish is set, feeds the last chunk and stores the
 * result. getDigest returns that result until the next reset or finishing update, and copy forks
 * the running state for a subset of algorithms.
 */
package CalvoRio;

public class DigestEngine implements Digest {
 
  /**
   * Null until setAlgorithm succeeds; update and reset dereference it directly, so they need
   * setAlgorithm first.
   */
  private DigestState digest;
  /**
   * Starts as an empty array so getDigest never returns null before the first finishing update.
   */
  private byte[] lastDigest = new byte[0];

  public DigestEngine() {
  }
  
  @Override
  public void setAlgorithm(String Algorithm) throws DigestException {
    // Lowercasing makes matching case-insensitive, so SHA-256 and sha256 both select Sha256Digest;
    // the caller's spelling is kept for the error message.
    String alg = Algorithm.toLowerCase();
    if (alg.equals("sha1") || alg.equals("sha-1"))
      digest = new Sha1Digest();
    else if (alg.equals("md2"))
      digest = new Md2Digest();
    else if (alg.equals("md4"))
      digest = new Md4Digest();
    else if (alg.equals("md5")) 
      digest = new Md5Digest();
    else if (alg.equals("md5sha1"))
      digest = new Md5Sha1Digest();
    else if (alg.equals("sha224") || alg.equals("sha-224"))
      digest = new Sha224Digest();
    else if (alg.equals("sha256") || alg.equals("sha-256"))
      digest = new Sha256Digest();
    else if (alg.equals("sha384") || alg.equals("sha-384"))
      digest = new Sha384Digest();
    else if (alg.equals("sha512") || alg.equals("sha-512"))
      digest = new Sha512Digest();
    else if (alg.equals("sha512/224") || alg.equals("sha-512/224"))
      digest = new Sha512_224Digest();
    else if (alg.equals("sha512/256") || alg.equals("sha-512/256"))
      digest = new Sha512_256Digest();
    else if (alg.equals("ripemd160") || alg.equals("ripemd-160") || alg.equals("md160"))
      digest = new Ripemd160Digest();
    else if (alg.equals("sha3_224") || alg.equals("sha3-224"))
      digest = new Sha3_224Digest();
    else if (alg.equals("sha3_256") || alg.equals("sha3-256"))
      digest = new Sha3_256Digest();
    else if (alg.equals("sha3_384") || alg.equals("sha3-384"))
      digest = new Sha3_384Digest();
    else if (alg.equals("sha3_512") || alg.equals("sha3-512"))
      digest = new Sha3_512Digest();
    else if (alg.equals("keccak224")) {
      // Keccak names reuse the SHA-3 classes with the Keccak flag switched on instead of separate
      // types.
      digest = new Sha3_224Digest();
      ((Sha3_224Digest) digest).setKeccak(true);
    }
    else if (alg.equals("keccak256")) {
      digest = new Sha3_256Digest();
      ((Sha3_256Digest) digest).setKeccak(true);
    }
    else if (alg.equals("keccak384")) {
      digest = new Sha3_384Digest();
      ((Sha3_384Digest) digest).setKeccak(true);
    }
    else if (alg.equals("keccak512")) {
      digest = new Sha3_512Digest();
      ((Sha3_512Digest) digest).setKeccak(true);
    }
    else if (alg.equals("shake256"))
      digest = new Shake256Digest();
    else if (alg.equals("shake128"))
      digest = new Shake128Digest();
    else if (alg.equals("blake2b"))
      digest = new Blake2bDigest();
    else if (alg.equals("blake2s"))
      digest = new Blake2sDigest();
    else
      throw new DigestException("Could not create hash algorithm: \"" + Algorithm + "\" not supported.");
    // Reached only when a branch assigned digest, because the final else throws.
    digest.reset();
  }
  
  @Override
  public void update(byte[] toUpdate, int offset, int length, boolean finish) throws DigestException {
    // On finish the last chunk goes through update and doFinal and the result replaces lastDigest;
    // otherwise the bytes go to process with a null output array and zero offset, and lastDigest
    // is left as it was.
    if (finish) {
      digest.update(toUpdate, offset, length);
      lastDigest = digest.doFinal();
    }
    else
      digest.process(toUpdate, offset, length, null, 0);
  }
  
  @Override
  public void reset() throws DigestException {
    digest.reset();
    // Clearing lastDigest keeps getDigest from returning a hash of data fed before the reset.
    lastDigest = new byte[0];
  }
  
  @Override
  public byte[] getDigest() {
    // Returns the stored array itself, not a copy.
    return lastDigest;
  }
  
  @Override
  public Digest copy() throws ProtocolException {
    DigestEngine newDE = new DigestEngine();
    try {
      // Only seven algorithm types can be cloned; any other type, or an engine with no algorithm
      // set, ends in a ProtocolException. The new engine's lastDigest starts empty because only
      // the running state is cloned.
      if (digest instanceof Md5Digest)
        newDE.digest = (DigestState) (((Md5Digest) digest).clone());
      else if (digest instanceof Sha1Digest)
        newDE.digest = (DigestState) (((Sha1Digest) digest).clone());
      else if (digest instanceof Sha256Digest)
        newDE.digest = (DigestState) (((Sha256Digest) digest).clone());
      else if (digest instanceof Sha512Digest)
        newDE.digest = (DigestState) (((Sha512Digest) digest).clone());
      else if (digest instanceof Ripemd160Digest)
        newDE.digest = (DigestState) (((Ripemd160Digest) digest).clone());
      else if (digest instanceof Sha3_256Digest)
        newDE.digest = (DigestState) (((Sha3_256Digest) digest).clone());
      else if (digest instanceof Sha3_512Digest)
        newDE.digest = (DigestState) (((Sha3_512Digest) digest).clone());
      else
        throw new ProtocolException("Cannot create hash algorithm.");
    } catch (Exception ex) {
      // Every failure, including the ProtocolException thrown just above, is wrapped in a new
      // ProtocolException.
      throw new ProtocolException(ex);
    }
    return newDE;
  }
  
  @Override
  public Object clone() throws CloneNotSupportedException {
    // Delegates to copy, so the same supported-type rules apply.
    return copy();
  }
  
}
