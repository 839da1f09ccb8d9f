/*
 * Checks CryptoUtils and related cipher classes against bytes computed independently by the JDK's
 * Mac, Cipher and SecretKeyFactory, or by BouncyCastle. Each test builds the expected value first
 * and then calls the utility and compares. For reversible schemes it also decrypts back to the
 * original data. The message test first writes a PKCS12 store holding a freshly generated RSA key
 * and a self-signed certificate, since encryptMessage is given a store path, its password and a
 * subject name.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.HexFormat;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CryptoUtilsTest {
  /**
   * Shared plaintext of 28 ASCII bytes, so it spans two AES blocks (16 + 12).
   */
  private static final byte[] DATA = "what do ya want for nothing?".getBytes(StandardCharsets.US_ASCII);

  @Test
  void hmacSha256GivesTheRfc4231VectorBothWays() throws Exception {
    String expected = "5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843";
    // The same HMAC-SHA256 value is expected as raw bytes from hmacSha256 (data first, key second)
    // and as hex from hmacToString (key first), lower-cased for the comparison.
    assertEquals(expected, HexFormat.of().formatHex(CryptoUtils.hmacSha256(DATA, "Jefe".getBytes())));
    assertEquals(expected, CryptoUtils.hmacToString("Jefe".getBytes(), DATA, "SHA256").toLowerCase());
  }

  @Test
  void passwordEncryptionIsAesEcbUnderTheSpacePaddedPasswordAndDecryptsBack() throws Exception {
    String encrypted = CryptoUtils.encryptWithPassword("pw", DATA);
    Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
    // The expected key is the password padded with spaces to 16 bytes, which gives AES-128; PKCS5
    // padding rounds the 28 data bytes up to 32.
    aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("pw              ".getBytes(StandardCharsets.UTF_8), "AES"));
    assertEquals(Base64.getEncoder().encodeToString(aes.doFinal(DATA)), encrypted);
    assertArrayEquals(DATA, CryptoUtils.decryptWithPassword("pw", encrypted));
  }

  @Test
  void ivEncryptionPutsTheIvInFrontAndDecryptsBack() throws Exception {
    // A 16-byte IV and a 16-byte key; decryptWithIv is handed the whole decoded buffer, IV prefix
    // included.
    byte[] iv = HexFormat.of().parseHex("000102030405060708090a0b0c0d0e0f");
    byte[] key = new byte[16];
    byte[] encrypted = Base64.getDecoder().decode(CryptoUtils.encryptWithIv(DATA, iv, key));
    // The first 16 decoded bytes must equal the IV, so the ciphertext follows it.
    assertArrayEquals(iv, java.util.Arrays.copyOf(encrypted, 16));
    assertEquals(new String(DATA, StandardCharsets.US_ASCII), CryptoUtils.decryptWithIv(encrypted, iv, key));
  }

  @Test
  void pbkdf2IsSha512With10000Iterations() throws Exception {
    byte[] salt = "salt".getBytes();
    // The reference is PBKDF2 with HMAC-SHA512, 10000 iterations and a 512-bit (64-byte) output,
    // which deriveKeyPbkdf2 must reproduce from the same password and salt.
    byte[] expected = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA512")
        .generateSecret(new PBEKeySpec("password".toCharArray(), salt, 10000, 512)).getEncoded();
    assertArrayEquals(expected, CryptoUtils.deriveKeyPbkdf2("password".getBytes(), salt));
  }

  @Test
  void encryptMessageEnvelopesForTheStoresCertificate(@TempDir Path dir) throws Exception {
    KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
    X500Name name = new X500Name("CN=Test");
    // Self-signed: issuer and subject are both CN=Test, valid from now for one day (86400000 ms).
    X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
        BigInteger.ONE, new Date(), new Date(System.currentTimeMillis() + 86400000L), name, pair.getPublic())
        .build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
    KeyStore store = KeyStore.getInstance("PKCS12");
    store.load(null, null);
    store.setKeyEntry("test", pair.getPrivate(), "pw".toCharArray(), new Certificate[] {certificate});
    Path file = dir.resolve("test.p12");
    try (var out = Files.newOutputStream(file)) {
      store.store(out, "pw".toCharArray());
    }

    // The output is parsed as CMS enveloped data and opened with the generated private key, which
    // shows the store's certificate was used as the recipient.
    byte[] message = CryptoUtils.encryptMessage("hello", 2, file.toString(), "pw", "CN=Test");

    RecipientInformation recipient = new CMSEnvelopedData(message).getRecipientInfos().getRecipients().iterator().next();
    assertEquals("hello", new String(recipient.getContent(new JceKeyTransEnvelopedRecipient(pair.getPrivate())),
        StandardCharsets.UTF_8));
  }

  @Test
  void hmacSha384And512TwoArgumentGcmAndChunkedAesReadsGiveTheJdksBytes() throws Exception {
    // Each algorithm is checked with a 4-byte key and a 100-byte key against the JDK Mac.
    for (String alg : new String[] {"SHA384", "SHA512"})
      for (byte[] key : new byte[][] {"Jefe".getBytes(), new byte[100]}) {
        Mac mac = Mac.getInstance("Hmac" + alg);
        mac.init(new SecretKeySpec(key, "Hmac" + alg));
        assertArrayEquals(mac.doFinal(DATA), CryptoUtils.hmacToBytes(key, DATA, alg), alg);
      }
    Cipher jdk = Cipher.getInstance("AES/GCM/NoPadding");
    // Reference: AES-256 GCM with a 12-byte nonce, a 128-bit tag and Jefe as additional data; the
    // JDK appends the tag to the ciphertext.
    jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[32], "AES"), new GCMParameterSpec(128, new byte[12]));
    jdk.updateAAD("Jefe".getBytes());
    byte[] sealed = jdk.doFinal(DATA);
    GcmCipher gcm = new GcmCipher();
    gcm.setKey(new byte[32]);
    gcm.setIv(new byte[12]);
    // GcmCipher hands back the tag separately, so its output followed by the tag must equal the
    // JDK's sealed bytes; decrypt then takes that sealed form with the tag at its end.
    byte[] tag = ((TagTransform) gcm.encrypt("Jefe".getBytes(), DATA)).getTag();
    assertArrayEquals(sealed, ByteUtils.concat(gcm.getOutput(), tag));
    gcm.decrypt("Jefe".getBytes(), sealed);
    assertArrayEquals(DATA, gcm.getOutput());
    // 17 bytes, one past a block, read in 7-byte chunks, so with full reads the third read crosses
    // the end of the first 16-byte block.
    byte[] plain = java.util.Arrays.copyOf(DATA, 17);
    var in = AesDecryptingInputStreamTest.open(AesDecryptingInputStreamTest.entry("pw", plain), "pw");
    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
    byte[] chunk = new byte[7];
    // A read returning 0 or -1 ends the loop.
    for (int n; (n = in.read(chunk, 0, 7)) > 0;)
      out.write(chunk, 0, n);
    assertArrayEquals(plain, out.toByteArray());
  }
}
