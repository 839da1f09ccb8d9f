/*
 * WinZip AES keys: PBKDF2 with HMAC-SHA1 and 1000 iterations gives the AES key, the HMAC key of the
 * same length and a 2-byte password verifier, in that order.
 */
package CalvoRio;

import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;

public class AesKeyDeriver {
  private byte[] aesKey;
  private byte[] hmacKey;
  private byte[] passwordVerifier;

  void deriveKeys(byte[] password, byte[] salt, AesStrength strength) {
    int keyLength = strength.getKeyLength();
    PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator(new SHA1Digest());
    generator.init(password, salt, 1000);
    byte[] keys = ((KeyParameter) generator.generateDerivedParameters((2 * keyLength + 2) * 8)).getKey();
    aesKey = new byte[keyLength];
    hmacKey = new byte[keyLength];
    passwordVerifier = new byte[2];
    System.arraycopy(keys, 0, aesKey, 0, keyLength);
    System.arraycopy(keys, keyLength, hmacKey, 0, keyLength);
    System.arraycopy(keys, 2 * keyLength, passwordVerifier, 0, 2);
  }

  byte[] getAesKey() {
    return aesKey;
  }

  byte[] getHmacKey() {
    return hmacKey;
  }

  byte[] getPasswordVerifier() {
    return passwordVerifier;
  }
}
