/*
 * Checks that EnvelopedMessageDecoder finds the recipient of a CMS enveloped message whatever its
 * encoding and however the stream delivers its bytes. The openssl command line makes a certificate
 * and encrypts a short file for it. Each message goes to the decoder, whose callback records
 * issuer, serial, algorithm and key length as one string. A second test patches the content type
 * inside the DER and expects a DecryptionException.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EnvelopedMessageDecoderTest {
   /** Hands out one byte per read. */
   static InputStream oneByteAtATime(byte[] data) {
      // Only read(byte[], int, int) is narrowed to one byte; FilterInputStream's read(byte[])
      // delegates to it, and the single-byte read() returns one byte anyway.
      return new FilterInputStream(new ByteArrayInputStream(data)) {
         @Override
         public int read(byte[] b, int off, int len) throws java.io.IOException {
            return super.read(b, off, Math.min(len, 1));
         }
      };
   }

   /**
    * The list holds one entry per callback call, in call order, for the stream decrypted under the
    * name m.
    */
   static List<String> recipients(InputStream in) {
      List<String> found = new ArrayList<>();
      new EnvelopedMessageDecoder((issuer, serial, key, algorithm) -> found.add(issuer + "|" + serial + "|" + algorithm + "|" + key.length()))
            .decryptStream("m", in);
      return found;
   }

   /** "hello" encrypted with AES-256 for a new certificate c.pem, in DER. */
   static byte[] encrypt(Path dir) throws Exception {
      // Writes c.pem and k.pem into dir; these and the m.txt written next must exist before the
      // later openssl commands that name them.
      AlgorithmIdentifierTest.openssl(dir, "c.pem", "openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes",
            "-keyout", "k.pem", "-subj", "/CN=Test Recipient/O=Acme", "-out", "c.pem");
      Files.writeString(dir.resolve("m.txt"), "hello");
      return AlgorithmIdentifierTest.openssl(dir, "e.der", "openssl", "cms", "-encrypt", "-aes256",
            "-outform", "DER", "-in", "m.txt", "-out", "e.der", "c.pem");
   }

   @Test
   void findsTheRecipientInDerBerAndPemWholeAndOneByteAtATime(@TempDir Path dir) throws Exception {
      byte[] der = encrypt(dir);
      byte[] pem = AlgorithmIdentifierTest.openssl(dir, "e.pem", "openssl", "cms", "-encrypt", "-aes256",
            "-outform", "PEM", "-in", "m.txt", "-out", "e.pem", "c.pem");
      // BER with indefinite lengths
      byte[] streamed = AlgorithmIdentifierTest.openssl(dir, "s.der", "openssl", "cms", "-encrypt", "-aes256", "-stream",
            "-outform", "DER", "-in", "m.txt", "-out", "s.der", "c.pem");
      // The expected serial is the certificate's BigInteger as big-endian two's-complement bytes,
      // written in upper-case hex.
      X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
            .generateCertificate(Files.newInputStream(dir.resolve("c.pem")));
      // a 2048-bit RSA key encrypts to 256 bytes, 512 hex digits
      String expected = "CN=Test Recipient, O=Acme|"
            + HexFormat.of().withUpperCase().formatHex(cert.getSerialNumber().toByteArray()) + "|AES256|512";
      // Three encodings times two ways of reading make six runs, and each must report exactly one
      // recipient.
      for (byte[] message : new byte[][] {der, pem, streamed}) {
         assertEquals(List.of(expected), recipients(new ByteArrayInputStream(message)));
         assertEquals(List.of(expected), recipients(oneByteAtATime(message)));
      }
   }

   @Test
   void otherEncryptedContentTypeIsRejected(@TempDir Path dir) throws Exception {
      byte[] der = encrypt(dir);
      // the encrypted content's type is the last id-data (1.2.840.113549.1.7.1): make it id-signedData
      String hex = HexFormat.of().formatHex(der);
      int at = hex.lastIndexOf("2a864886f70d010701") / 2;
      // at + 8 is the ninth and last content byte of the OID, its final arc.
      der[at + 8] = 2;
      DecryptionException e = assertThrows(DecryptionException.class, () -> recipients(new ByteArrayInputStream(der)));
      // Both the exception's code and a different code inside its message text are checked.
      assertEquals(10192, e.getCode());
      assertTrue(e.getMessage().contains("(Code 10193)"), e.getMessage());
   }
}
