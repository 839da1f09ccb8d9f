/*
 * Wraps CipherEngine, HashEngine, Pbkdf2Engine, SecureRandomSource and CryptoMessage behind static
 * helpers for password and IV-based encryption, digests, HMAC, key derivation and random bytes.
 * Most helpers build a fresh engine, set its options, feed the input, read the output and wrap
 * failures through ErrorFactory. Only randomBytes shares state, the single RANDOM source, and it
 * does so under a lock. The HMAC text and byte helpers pass the key through normalizeHmacKey first
 * and then give that block-sized key to hmacCore, which runs the inner and outer hashes itself.
 */
package CalvoRio;

import cdata.sql.ErrorRecord;

public class CryptoUtils {
  /**
   * Shared by every randomBytes call, which locks on it because its settings and output live on
   * this one object.
   */
  private static SecureRandomSource RANDOM = new SecureRandomSource();
  
  /**
   * HMAC key block length in bytes for algorithms other than SHA-384 and SHA-512.
   */
  private static final int BLOCK_SIZE = 64;
  
  private static final int IPAD_VALUE = 54;
  
  private static final int OPAD_VALUE = 92;
  
  public static String encryptWithPassword(String strPassword, byte[] plainData) throws Exception {
    byte[] keyValue, contentBytes;
    // The limit counts chars, while the key is the UTF-8 bytes of the padded text, so non-ASCII
    // characters give a key longer than 16 bytes.
    if (strPassword.length() > 16)
      throw ErrorFactory.create(new ErrorRecord("The password of encrypt should be less than 16 bit."));
    if (strPassword.length() < 16)
      strPassword = padRight(strPassword, ' ', 16); 
    try {
      CipherEngine cipherEngine = new CipherEngine();
      keyValue = StringUtil2.getBytes(strPassword, "utf-8");
      cipherEngine.setKeyBytes(keyValue, 0, keyValue.length);
      // decryptWithPassword sets the same cipher and padding mode values, so the two stay
      // compatible only while these match.
      cipherEngine.setCipherMode(1);
      cipherEngine.setPaddingMode(0);
      cipherEngine.setInput(plainData);
      cipherEngine.encrypt();
      contentBytes = cipherEngine.getOutput();
      // The cipher bytes are returned as Base64 text, which decryptWithPassword decodes.
      return StringUtil2.toBase64String(contentBytes);
    } catch (Exception ex) {
      throw ErrorFactory.wrap(ex, new ErrorRecord("Unable to decrypt value: " + ex.getMessage()));
    } 
  }
  
  public static byte[] sha1Digest(byte[] plainData) throws Exception {
    try {
      HashEngine hashEngine = new HashEngine();
      hashEngine.setAlgorithmName("SHA1");
      // The data to hash goes in through setKey and the digest is read after reset, the same
      // sequence the other hash helpers here use.
      hashEngine.setKey(plainData);
      hashEngine.setFinalized(false);
      hashEngine.reset();
      return hashEngine.getDigest();
    } catch (Exception ex) {
      throw ErrorFactory.wrap(ex, new ErrorRecord("Hash SHA1 data failed,"));
    } 
  }
  
  public static byte[] hmacSha1(byte[] plainData, byte[] keyValue) throws Exception {
    try {
      HashEngine hashEngine = new HashEngine();
      hashEngine.setAlgorithmName("HMACSHA1");
      // The HMAC key goes in through setIv and the message through setKey.
      hashEngine.setIv(keyValue);
      hashEngine.setFinalized(false);
      hashEngine.setKey(plainData);
      hashEngine.reset();
      return hashEngine.getDigest();
    } catch (Exception ex) {
      throw ErrorFactory.wrap(ex, new ErrorRecord("Hash SHA1 data failed,"));
    } 
  }
  
  public static byte[] hmacSha256(byte[] plainData, byte[] keyValue) throws Exception {
    try {
      HashEngine hashEngine = new HashEngine();
      hashEngine.setAlgorithmName("HMACSHA256");
      hashEngine.setIv(keyValue);
      hashEngine.setFinalized(false);
      hashEngine.setKey(plainData);
      hashEngine.reset();
      return hashEngine.getDigest();
    } catch (Exception ex) {
      throw ErrorFactory.wrap(ex, new ErrorRecord("Hash SHA256 data failed,"));
    } 
  }
  
  public static byte[] sha256Digest(byte[] plainData) throws Exception {
    try {
      HashEngine hashEngine = new HashEngine();
      hashEngine.setAlgorithmName("SHA256");
      hashEngine.setKey(plainData);
      hashEngine.setFinalized(false);
      hashEngine.reset();
      return hashEngine.getDigest();
    } catch (Exception ex) {
      throw ErrorFactory.wrap(ex, new ErrorRecord("Hash SHA256 data failed,"));
    } 
  }
  
  public static String hmacSha1Text(String keyText, String plainText, String delimiter) throws CacheMissException {
    // ISO-8859-1 turns each char from 0 to 255 into one byte, so each string becomes a byte array
    // of its own length.
    byte[] keyValue = StringUtil2.getBytes(keyText, "ISO-8859-1");
    byte[] plainData = StringUtil2.getBytes(plainText, "ISO-8859-1");
    // delimiter is handed on as the hash algorithm name.
    return hmacToString(keyValue, plainData, delimiter);
  }
  
  public static String hmacToString(byte[] keyValue, byte[] plainData, String delimiter) throws CacheMissException {
    String result = "";
    try {
      // The key is brought to the algorithm's block size before hmacCore, which takes its block
      // length from the key; the digest is returned as hex text.
      byte[] hashBytes = hmacCore(delimiter, normalizeHmacKey(delimiter, keyValue), plainData);
      result = StringUtil2.toHexString(hashBytes);
      return result;
    } catch (Exception ex) {
      throw ErrorFactory.wrap(ex, new ErrorRecord(
            "Cryptographic packages not available, unable to compute HMAC"));
    } 
  }
  
  public static byte[] hmacToBytes(byte[] keyValue, byte[] plainData, String delimiter) throws CacheMissException {
    try {
      // Same steps as hmacToString, but the raw digest bytes are returned.
      keyValue = normalizeHmacKey(delimiter, keyValue);
      return hmacCore(delimiter, keyValue, plainData);
    } catch (Exception ex) {
      throw ErrorFactory.wrap(ex, new ErrorRecord(
            "Cryptographic packages not available, unable to compute HMAC"));
    } 
  }
  
  /**
   * Applies the same 16-char rule and space padding as encryptWithPassword, then decodes the
   * Base64 text and decrypts it with the same mode values.
   */
  public static byte[] decryptWithPassword(String strPassword, String encryptedText) throws Exception {
    byte[] plainData, cipherData;
    if (strPassword.length() > 16)
      throw ErrorFactory.create(new ErrorRecord("The password of decrypt should be less than 16 bit."));
    if (strPassword.length() < 16)
      strPassword = padRight(strPassword, ' ', 16); 
    try {
      CipherEngine cipherEngine = new CipherEngine();
      cipherEngine.setCipherMode(1);
      cipherEngine.setPaddingMode(0);
      cipherEngine.setKeyText(strPassword);
      cipherData = StringUtil2.fromBase64String(encryptedText);
      cipherEngine.setInput(cipherData);
      cipherEngine.decrypt();
      plainData = cipherEngine.getOutput();
      return plainData;
    } catch (Exception ex) {
      throw ErrorFactory.wrap(ex, new ErrorRecord("Unable to decrypt value: " + ex.getMessage()));
    } 
  }
  
  public static String encryptWithIv(byte[] plainData, byte[] ivData, byte[] keyData) throws Exception {
    try {
      CipherEngine cipherEngine = new CipherEngine();
      cipherEngine.setCipherMode(0);
      cipherEngine.setPaddingMode(0);
      cipherEngine.setKey(keyData);
      cipherEngine.setIv(ivData);
      cipherEngine.setInput(plainData);
      cipherEngine.encrypt();
      byte[] cipherData = cipherEngine.getOutput();
      // The IV is stored in front of the cipher text.
      byte[] output = new byte[cipherData.length + ivData.length];
      System.arraycopy(ivData, 0, output, 0, ivData.length);
      System.arraycopy(cipherData, 0, output, ivData.length, cipherData.length);
      // e.g. a 16-byte IV and 32 cipher bytes give 48 bytes, which become 64 Base64 chars.
      return StringUtil2.toBase64String(output);
    } catch (Exception ex) {
      throw ErrorFactory.wrap(ex, new ErrorRecord("Unable to decrypt value: " + ex.getMessage()));
    } 
  }
  
  /**
   * Decrypts the whole input with the given IV, then drops as many leading output bytes as the IV
   * is long before turning the rest into a string.
   */
  public static String decryptWithIv(byte[] encryptedData, byte[] ivData, byte[] keyData) throws Exception {
    try {
      CipherEngine cipherEngine = new CipherEngine();
      cipherEngine.setCipherMode(0);
      cipherEngine.setPaddingMode(0);
      cipherEngine.setKey(keyData);
      cipherEngine.setIv(ivData);
      cipherEngine.setInput(encryptedData);
      cipherEngine.decrypt();
      byte[] cipherData = cipherEngine.getOutput();
      // e.g. 48 output bytes with a 16-byte IV leave 32; output shorter than the IV gives a
      // negative length, whose exception is wrapped by the catch below.
      byte[] plainData = new byte[cipherData.length - ivData.length];
      System.arraycopy(cipherData, ivData.length, plainData, 0, plainData.length);
      return StringUtil2.bytesToString(plainData);
    } catch (Exception ex) {
      throw ErrorFactory.wrap(ex, new ErrorRecord("Unable to decrypt value: " + ex.getMessage()));
    } 
  }
  
  /**
   * The first argument is passed as key material and the second as salt, with version 1, hash
   * setting 4, 10000 iterations and a key length setting of 512; failures are not wrapped here.
   */
  public static byte[] deriveKeyPbkdf2(byte[] salt, byte[] keyLength) {
    Pbkdf2Engine pbkdf2Engine = new Pbkdf2Engine();
    pbkdf2Engine.setVersion(1);
    pbkdf2Engine.setHashAlgorithm(4);
    pbkdf2Engine.setIterations(10000);
    pbkdf2Engine.setKeyLength(512);
    pbkdf2Engine.setKeyMaterial(salt);
    pbkdf2Engine.setSalt(keyLength);
    pbkdf2Engine.deriveKey();
    return pbkdf2Engine.getKey();
  }
  
  /**
   * A negative length fails on allocation, before the lock is taken.
   */
  public static byte[] randomBytes(int length) {
    byte[] randomBytes = new byte[length];
    // Setting algorithm and length, generating and copying must not interleave between threads
    // sharing RANDOM; only the first length bytes of its output are copied.
    synchronized (RANDOM) {
      RANDOM.setAlgorithm(3);
      RANDOM.setLength(length);
      RANDOM.generate();
      System.arraycopy(RANDOM.getBytes(), 0, randomBytes, 0, length);
    } 
    return randomBytes;
  }
  
  /**
   * Appends pad until the string reaches length, e.g. ("ab", '*', 4) gives "ab**"; an input that
   * is already that long or longer comes back unchanged.
   */
  public static String padRight(String input, char pad, int length) {
    String padded = input;
    for (int i = input.length(); i < length; i++)
      padded = padded + pad; 
    return padded;
  }
  
  public static byte[] md5Digest(byte[] plainData) throws CacheMissException {
    return digest("MD5", plainData);
  }
  
  /**
   * Hyphenated SHA names are matched ignoring case and rewritten to the HashEngine spelling, e.g.
   * "sha-256" becomes "SHA256"; any other name, such as "MD5", is passed on unchanged.
   */
  public static byte[] digest(String algorithm, byte[] plainData) throws CacheMissException {
    try {
      HashEngine hashEngine = new HashEngine();
      if (StringUtil2.equalsIgnoreCase(algorithm, "SHA-1")) {
        algorithm = "SHA1";
      } else if (StringUtil2.equalsIgnoreCase(algorithm, "SHA-256")) {
        algorithm = "SHA256";
      } else if (StringUtil2.equalsIgnoreCase(algorithm, "SHA-384")) {
        algorithm = "SHA384";
      } else if (StringUtil2.equalsIgnoreCase(algorithm, "SHA-512")) {
        algorithm = "SHA512";
      } 
      hashEngine.setFinalized(false);
      hashEngine.setAlgorithmName(algorithm);
      hashEngine.setKey(plainData);
      hashEngine.reset();
      return hashEngine.getDigest();
    } catch (Exception ex) {
      throw ErrorFactory.fromThrowable(ex);
    } 
  }
  
  // HMAC: hash(key ^ opad || hash(key ^ ipad || data)) with the key normalized to the hash's block.
  static byte[] hmacCore(String algorithm, byte[] keyData, byte[] plainData) {
    // Block length is taken from the key, so the key must already be normalized; both callers here
    // pass normalizeHmacKey output.
    int block = keyData.length;
    byte[] key = new byte[block];
    for (int i = 0; i < block; i++)
      key[i] = (byte)(keyData[i] ^ 0x36); 
    byte[] opadKey = new byte[block];
    for (int j = 0; j < block; j++)
      opadKey[j] = (byte)(keyData[j] ^ 0x5C); 
    // One engine serves both passes; each pass sets a new input and resets before its digest is
    // read.
    HashEngine hashEngine = new HashEngine();
    hashEngine.setFinalized(false);
    hashEngine.setAlgorithmName(algorithm);
    byte[] input = new byte[block + plainData.length];
    System.arraycopy(key, 0, input, 0, block);
    System.arraycopy(plainData, 0, input, block, plainData.length);
    hashEngine.setKey(input);
    hashEngine.reset();
    byte[] hashData = hashEngine.getDigest();
    // Outer input is the block-long key XOR 0x5C followed by the inner digest, e.g. 64 + 32 = 96
    // bytes for SHA256.
    byte[] finalInput = new byte[block + hashData.length];
    System.arraycopy(opadKey, 0, finalInput, 0, block);
    System.arraycopy(hashData, 0, finalInput, block, hashData.length);
    hashEngine.setKey(finalInput);
    hashEngine.reset();
    return hashEngine.getDigest();
  }
  
  // Hashes keys longer than a block and pads the key with zeros to a block: 128 bytes for
  // SHA-384 and SHA-512, 64 for the others (RFC 2104, RFC 4231).
  static byte[] normalizeHmacKey(String algorithm, byte[] keyData) {
    // matches needs the whole upper-cased name to fit, so "sha-384" and "SHA512" give 128, while
    // "SHA256" or a prefixed name such as "HMACSHA512" gives 64.
    int block = algorithm.toUpperCase().matches("SHA-?(384|512).*") ? 128 : BLOCK_SIZE;
    byte[] key = keyData;
    // A key longer than the block is replaced by its digest, e.g. a 100-byte key with SHA256
    // becomes 32 bytes.
    if (key.length > block) {
      HashEngine hashEngine = new HashEngine();
      hashEngine.setAlgorithmName(algorithm);
      hashEngine.setKey(keyData);
      hashEngine.setFinalized(false);
      hashEngine.reset();
      key = hashEngine.getDigest();
    } 
    // The new array starts zeroed, so a 20-byte key fills the first 20 of 64 bytes and the rest
    // stay 0.
    byte[] normalized = new byte[block];
    System.arraycopy(key, 0, normalized, 0, Math.min(block, key.length));
    return normalized;
  }
  
  /**
   * Format 2 is set before the certificate; with no tag the certificate goes through the config
   * variant with an empty tag and the UseInternalSecurityAPI setting, otherwise the tag is passed
   * to setCertificate.
   */
  public static byte[] encryptMessage(String plainText, int cipherId, String strKey, String tag, String method) throws CacheMissException {
    CryptoMessage msg = new CryptoMessage(null, new Object());
    msg.setFormat(2);
    if (StringUtil2.isNullOrEmpty(tag)) {
      msg.setCertificateWithConfig(cipherId, strKey, "", method, "UseInternalSecurityAPI=true");
    } else {
      msg.setCertificate(cipherId, strKey, tag, method);
    } 
    msg.setInputText(plainText);
    msg.encrypt();
    return msg.getOutputBytes();
  }
  
  /**
   * Feeds the raw bytes and target text through processMessage with format 0 and returns the
   * output as Base64.
   */
  public static String encryptMessageToText(byte[] encryptedData, String targetText) throws CacheMissException {
    CryptoMessage msg = new CryptoMessage();
    msg.setFormat(0);
    msg.setInputBytes(encryptedData);
    msg.setTargetText(targetText);
    msg.processMessage();
    return StringUtil2.toBase64String(msg.getOutputData());
  }
}
