/*
 * Maps algorithm names to platform-backed implementations and rejects an unsupported name with a
 * DigestException that quotes the name as given. Each create method normalises the name or checks
 * it against the inherited supported lists, so those lists decide what is accepted, apart from the
 * special cases handled inline.
 */
package CalvoRio;

class JavaCryptoProvider extends CryptoProvider {
  public JavaCryptoProvider() {}

  @Override
  public String getName() {
    return "Acme Java Platform Crypto Provider";
  }

  @Override
  public AsymmetricAlgorithm createAsymmetricAlgorithm(String algorithm) throws DigestException {
    // The name is not lowercased here, so matching is case-sensitive, and ecdh and ecdsa are
    // accepted even when absent from the list.
    if (!getAsymmetricAlgorithms().contains(algorithm)
        && !algorithm.equals("ecdh")
        && !algorithm.equals("ecdsa")) {
      throw new DigestException(
          "Could not create asymmetric algorithm: \"" + algorithm + "\" not supported.");
    }

    return new JavaAsymmetricAlgorithm(algorithm, null);
  }

  @Override
  public DigestState createHashAlgorithm(String algorithm) throws DigestException {
    String fixedAlgorithm = algorithm.toLowerCase();
    if (!getHashAlgorithms().contains(fixedAlgorithm)) {
      throw new DigestException(
          "Could not create hash algorithm: \"" + algorithm + "\" not supported.");
    }
    // The list check runs on the lowercased name before renaming. For example, SHA256 becomes
    // sha256, passes the check, then becomes sha-256, while names outside these four, such as md5,
    // pass through unchanged.
    if ("sha224".equals(fixedAlgorithm)) {
      fixedAlgorithm = "sha-224";
    } else if ("sha256".equals(fixedAlgorithm)) {
      fixedAlgorithm = "sha-256";
    } else if ("sha384".equals(fixedAlgorithm)) {
      fixedAlgorithm = "sha-384";
    } else if ("sha512".equals(fixedAlgorithm)) {
      fixedAlgorithm = "sha-512";
    }
    return new JavaHashAlgorithm(fixedAlgorithm, null);
  }

  @Override
  public KeyedHashAlgorithm createKeyedHashAlgorithm(String algorithm) throws DigestException {
    String fixedAlgorithm = algorithm.toLowerCase();
    if (!getKeyedHashAlgorithms().contains(fixedAlgorithm)) {
      throw new DigestException(
          "Could not create keyed hash algorithm: \"" + algorithm + "\" not supported.");
    }
    return new JavaKeyedHashAlgorithm(fixedAlgorithm, null);
  }

  @Override
  public RandomSource createRandomGenerator(String algorithm) throws DigestException {
    String fixedAlgorithm = algorithm.toLowerCase();
    // Only rng, in any letter case, is recognised.
    if ("rng".equals(fixedAlgorithm)) {
      return new JavaRandomGenerator();
    }
    throw new DigestException(
        "Could not create random number generator: \"" + algorithm + "\" not supported.");
  }

  @Override
  public SymmetricAlgorithm createSymmetricAlgorithm(String algorithm) throws DigestException {
    String fixedAlgorithm = algorithm.toLowerCase();
    // Both AES-GCM spellings get their own implementation and skip the symmetric list check, while
    // every other name must be listed.
    if (fixedAlgorithm.equals("aes-gcm")
        || fixedAlgorithm.equals("aesgcm")) {
      return new JavaAesGcmAlgorithm(fixedAlgorithm, null);
    } else if (getSymmetricAlgorithms().contains(fixedAlgorithm)) {
      return new JavaSymmetricAlgorithm(fixedAlgorithm, null);
    } else {
      throw new DigestException(
          "Could not create symmetric algorithm: \"" + algorithm + "\" not supported.");
    }
  }
}
