/*
 * PBKDF2 (PKCS #5 v2) over BouncyCastle: the key material (password bytes), salt, iteration count
 * and key length in bits give the derived key. The hash is one of DigestHelper's codes SHA1 to
 * SHA512 (0 to 4) or MD5 (7), used as HMAC. The version is kept as set (CryptoUtils sets 1).
 */
package CalvoRio;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.util.DigestFactory;

class Pbkdf2Engine {
  private int version;
  private int hashAlgorithm = DigestHelper.SHA256;
  private int iterations = 10000;
  private int keyLength = 256;
  private byte[] keyMaterial = new byte[0];
  private byte[] salt = new byte[0];
  private byte[] key = new byte[0];

  public void setVersion(int version) {
    this.version = version;
  }

  public void setHashAlgorithm(int hashAlgorithm) {
    this.hashAlgorithm = hashAlgorithm;
  }

  public void setIterations(int iterations) {
    this.iterations = iterations;
  }

  public void setKeyLength(int keyLength) {
    this.keyLength = keyLength;
  }

  public void setKeyMaterial(byte[] keyMaterial) {
    this.keyMaterial = keyMaterial;
  }

  public void setSalt(byte[] salt) {
    this.salt = salt;
  }

  public byte[] getKey() {
    return key;
  }

  public void deriveKey() {
    PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator(digest());
    generator.init(keyMaterial, salt, iterations);
    key = ((KeyParameter) generator.generateDerivedParameters(keyLength)).getKey();
  }

  private Digest digest() {
    switch (hashAlgorithm) {
      case DigestHelper.SHA1: return DigestFactory.createSHA1();
      case DigestHelper.SHA224: return DigestFactory.createSHA224();
      case DigestHelper.SHA256: return DigestFactory.createSHA256();
      case DigestHelper.SHA384: return DigestFactory.createSHA384();
      case DigestHelper.SHA512: return DigestFactory.createSHA512();
      case DigestHelper.MD5: return DigestFactory.createMD5();
      default: throw new ProtocolException("The Enum value '" + hashAlgorithm + "' is invalid.");
    }
  }
}
