/*
 * Keyed hashes for the stream readers, from the Java provider: createMac by name (such as
 * "hmacsha1"), setKey, and getHash once the hash is finished.
 */
package CalvoRio;

public class CryptoFactory {
  public static HashAlgorithm createMac(String algorithm) throws DigestException {
    return new JavaCryptoProvider().createKeyedHashAlgorithm(algorithm);
  }

  public static void setKey(HashAlgorithm mac, byte[] key) throws CryptoException {
    ((KeyedHashAlgorithm) mac).setKey(key);
  }

  public static byte[] getHash(HashAlgorithm hash) {
    return hash.getHash();
  }
}
