/*
 * Builds an encrypted entry body with JDK primitives and checks that AesDecryptingInputStream
 * restores the plain text. It also checks that a wrong password is refused when the stream is
 * opened and that a changed data byte fails the read.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

class AesDecryptingInputStreamTest {
  private static final String TEXT = "WinZip AES entry data, longer than one block. ".repeat(60);

  /** An AE-2 entry body (AES-256) made with the JDK: salt, verifier, AES-CTR data, 10 MAC bytes. */
  static byte[] entry(String password, byte[] plain) throws Exception {
    byte[] salt = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
    // PBKDF2 with 1000 iterations yields 66 bytes: bytes 0 to 31 are the AES key, 32 to 63 the
    // HMAC key, and 64 to 65 the 2-byte verifier written after the salt.
    byte[] keys = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
        .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 1000, 66 * 8)).getEncoded();
    Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
    aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keys, 0, 32, "AES"));
    byte[] data = plain.clone();
    byte[] counter = new byte[16];
    // AES in ECB mode encrypts a counter block to produce a keystream, and each 16-byte step XORs
    // it into the data; the last, partial block uses only as many keystream bytes as it needs.
    // Only byte 0 of the counter is bumped, so the plain text must stay under 256 blocks. TEXT is
    // 2760 bytes, which is 173 blocks.
    for (int i = 0; i < data.length; i += 16) {
      counter[0]++;
      byte[] keystream = aes.doFinal(counter);
      for (int j = i; j < Math.min(i + 16, data.length); j++)
        data[j] ^= keystream[j - i];
    }
    Mac mac = Mac.getInstance("HmacSHA1");
    mac.init(new SecretKeySpec(keys, 32, 32, "HmacSHA1"));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(salt);
    out.write(keys, 64, 2);
    out.write(data);
    // Only the first 10 bytes of the HMAC over the encrypted data are appended.
    out.write(mac.doFinal(data), 0, 10);
    return out.toByteArray();
  }

  static AesDecryptingInputStream open(byte[] entry, String password) throws Exception {
    // The whole array length is passed as the entry size.
    return new AesDecryptingInputStream(new ByteArrayInputStream(entry), password.getBytes(StandardCharsets.UTF_8), 3,
        entry.length, new AesKeyDeriver());
  }

  @Test
  void anEntryMadeWithTheJdkDecrypts() throws Exception {
    byte[] entry = entry("secret", TEXT.getBytes(StandardCharsets.UTF_8));
    assertEquals(TEXT, new String(open(entry, "secret").readAllBytes(), StandardCharsets.UTF_8));
    // a source that hands over a few bytes per read, as a network stream may
    InputStream trickle = new ByteArrayInputStream(entry) {
      @Override
      public synchronized int read(byte[] b, int off, int len) {
        // At 5 bytes per call, even the 16-byte salt and the 2-byte verifier take four reads, so
        // the stream must keep reading until it has what it needs.
        return super.read(b, off, Math.min(len, 5));
      }
    };
    AesDecryptingInputStream in = new AesDecryptingInputStream(trickle, "secret".getBytes(StandardCharsets.UTF_8), 3,
        entry.length, new AesKeyDeriver());
    assertEquals(TEXT, new String(in.readAllBytes(), StandardCharsets.UTF_8));
  }

  @Test
  void aWrongPasswordGivesError105AndChangedDataFailsTheMac() throws Exception {
    byte[] entry = entry("secret", TEXT.getBytes(StandardCharsets.UTF_8));
    // The wrong password is already refused while opening, before any data is read.
    ConfigException e = assertThrows(ConfigException.class, () -> open(entry, "wrong"));
    assertEquals(105, e.getCode());
    // Byte 100 lies past the 18-byte salt and verifier, inside the encrypted data. Opening
    // therefore still succeeds, and the change only fails once the data has been read.
    entry[100] ^= 1;
    assertThrows(IOException.class, () -> open(entry, "secret").readAllBytes());
  }
}
