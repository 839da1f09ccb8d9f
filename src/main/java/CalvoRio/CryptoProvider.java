/*
 * A source of algorithm implementations by name, with the lists of names it serves (lower case).
 */
package CalvoRio;

import java.util.List;

/**
 * Subclasses supply every create method; the four name lists are defaults that a subclass may
 * override to name what it serves.
 */
public abstract class CryptoProvider {
  public abstract String getName();

  public abstract AsymmetricAlgorithm createAsymmetricAlgorithm(String algorithm) throws DigestException;

  public abstract DigestState createHashAlgorithm(String algorithm) throws DigestException;

  public abstract KeyedHashAlgorithm createKeyedHashAlgorithm(String algorithm) throws DigestException;

  public abstract RandomSource createRandomGenerator(String algorithm) throws DigestException;

  public abstract SymmetricAlgorithm createSymmetricAlgorithm(String algorithm) throws DigestException;

  /**
   * List.of returns an unmodifiable list, so callers cannot add names to it.
   */
  public List<String> getAsymmetricAlgorithms() {
    return List.of("rsa", "dsa", "ec");
  }

  public List<String> getHashAlgorithms() {
    // Names are lower case and have no hyphen, such as sha256 and hmacsha256.
    return List.of("md5", "sha1", "sha224", "sha256", "sha384", "sha512");
  }

  public List<String> getKeyedHashAlgorithms() {
    return List.of("hmacmd5", "hmacsha1", "hmacsha224", "hmacsha256", "hmacsha384", "hmacsha512");
  }

  public List<String> getSymmetricAlgorithms() {
    return List.of("aes", "des", "desede");
  }
}
