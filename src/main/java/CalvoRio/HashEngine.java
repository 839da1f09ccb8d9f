package CalvoRio;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.HexFormat;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hash and HMAC component behind DigestHelper. The key property holds the data to hash and the IV
 * the HMAC key (the secret, as text, when no IV is set); reset hashes the key data afresh, and
 * computeDigest/updateFromStream stream more data. With finalized set the digest is handed out as
 * lowercase hex text, otherwise as raw bytes. Algorithm codes are DigestHelper's constants.
 */
class HashEngine {
  /** Set while the owner applies its defaults; no events are sent meanwhile. */
  boolean initializing;
  private static final String[] NAMES = {"SHA-1", "SHA-224", "SHA-256", "SHA-384", "SHA-512", "MD2", "MD4",
      "MD5", "RIPEMD160", "MD5SHA1", "MD5", "SHA1", "SHA224", "SHA256", "SHA384", "SHA512", "RIPEMD160",
      "SHA3-224", "SHA3-256", "SHA3-384", "SHA3-512", "SHA-512/224", "SHA-512/256"};
  private final EngineCallback callback;
  private boolean strict;
  private int algorithm = DigestHelper.SHA256;
  private boolean finalized = true;
  private String secret = "";
  private byte[] key = new byte[0];
  private byte[] iv = new byte[0];
  private byte[] digest = new byte[0];
  private DigestEngine hash;
  private Mac mac;

  HashEngine() {
    this(null, null);
  }

  HashEngine(EngineCallback callback, Object source) {
    this.callback = callback;
  }

  public void setStrict(boolean strict) {
    this.strict = strict;
  }

  public int getAlgorithm() {
    return algorithm;
  }

  public void setAlgorithm(int value) throws ProtocolException {
    if (value < 0 || value >= NAMES.length)
      throw new ProtocolException("The Enum value '" + value + "' is invalid.");
    algorithm = value;
    hash = null;
    mac = null;
  }

  /** Selects the algorithm by DigestHelper's constant name, ignoring case. */
  public void setAlgorithmName(String name) throws ProtocolException {
    for (int i = 0; i < NAMES.length; i++) {
      String code = (i >= 10 && i <= 16 ? "HMAC" : "") + NAMES[i].replace("-", "").replace("/", "_");
      if (code.replace("SHA3", "SHA3_").equalsIgnoreCase(name) || code.equalsIgnoreCase(name)) {
        setAlgorithm(i);
        return;
      }
    }
    throw new ProtocolException("The Enum string value '" + name + "' is invalid.");
  }

  public boolean isFinalized() {
    return finalized;
  }

  public void setFinalized(boolean value) {
    finalized = value;
  }

  public String getDescription() {
    return (isHmac() ? "HMAC-" : "") + NAMES[algorithm];
  }

  public void setSecret(String value) throws ProtocolException {
    secret = checked(value) == null ? "" : value;
  }

  public byte[] getKey() {
    return key;
  }

  public void setKey(byte[] value) throws ProtocolException {
    key = checked(value) == null ? new byte[0] : value;
  }

  public byte[] getIv() {
    return iv;
  }

  public void setIv(byte[] value) throws ProtocolException {
    iv = checked(value) == null ? new byte[0] : value;
  }

  public String getEncoding() {
    return "UTF-8";
  }

  public byte[] getDigest() {
    return finalized ? HexFormat.of().formatHex(digest).getBytes() : digest;
  }

  /** Starts afresh and hashes the key data. */
  public void reset() throws ProtocolException {
    start();
    computeDigest(key, true);
  }

  /** Hashes the text (in the engine's encoding) on its own and returns the digest as hex. */
  public String digestString(String text) throws ProtocolException {
    start();
    computeDigest(ByteUtils.toBytes(text, getEncoding()), true);
    return HexFormat.of().formatHex(digest);
  }

  /** Feeds a chunk; the last one finishes the digest, which is returned (empty before that). */
  public byte[] computeDigest(byte[] data, boolean isFinal) throws ProtocolException {
    if (hash == null && mac == null)
      start();
    if (mac != null)
      mac.update(data);
    else
      hash.update(data, 0, data.length, false);
    if (!isFinal)
      return new byte[0];
    finish();
    return getDigest();
  }

  /** Finishes the running digest and starts the next one. */
  public void finish() throws ProtocolException {
    if (hash == null && mac == null)
      start();
    if (mac != null)
      digest = mac.doFinal();
    else {
      hash.update(new byte[0], 0, 0, true);
      digest = hash.getDigest();
    }
    hash = null;
    mac = null;
    if (callback != null && !initializing)
      callback.onProgress(100, getDescription());
  }

  /** Hashes everything the stream gives, then finishes. */
  public void updateFromStream(InputStream in) throws ProtocolException {
    byte[] buf = new byte[8192];
    try {
      for (int n; (n = in.read(buf)) > 0;)
        computeDigest(ByteUtils.copyRange(buf, 0, n), false);
    } catch (IOException ex) {
      throw new ProtocolException(ex);
    }
    finish();
  }

  /** Drops the running state and the key material. */
  public void close() throws ProtocolException {
    hash = null;
    mac = null;
    key = new byte[0];
    iv = new byte[0];
    secret = "";
  }

  private boolean isHmac() {
    return algorithm >= 10 && algorithm <= 16;
  }

  private <T> T checked(T value) throws ProtocolException {
    if (value == null && strict)
      throw new ProtocolException("Value can't be null.");
    return value;
  }

  private void start() throws ProtocolException {
    try {
      if (isHmac()) {
        byte[] k = iv.length > 0 ? iv : ByteUtils.toBytes(secret, getEncoding());
        String name = algorithm == DigestHelper.HMACRIPEMD160 ? "HmacRIPEMD160" : "Hmac" + NAMES[algorithm];
        mac = algorithm == DigestHelper.HMACRIPEMD160 ? Mac.getInstance(name, new org.bouncycastle.jce.provider.BouncyCastleProvider())
            : Mac.getInstance(name);
        // An empty HMAC key is zero-padded, so one zero byte gives the same MAC.
        mac.init(new SecretKeySpec(k.length > 0 ? k : new byte[1], name));
      } else {
        hash = new DigestEngine();
        hash.setAlgorithm(NAMES[algorithm]);
      }
    } catch (Exception ex) {
      throw new ProtocolException(ex);
    }
  }
}
