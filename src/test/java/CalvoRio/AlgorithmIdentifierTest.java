/*
 * Creates real DER structures with the openssl command-line tool in a temporary directory. It then
 * checks that AlgorithmIdentifier decodes their algorithm fields and encodes them back byte for
 * byte. openssl runs the tool, requires exit code 0 and returns the named output file.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AlgorithmIdentifierTest {
   static byte[] openssl(Path dir, String out, String... args) throws Exception {
      // stderr is merged into stdout so that a failed run puts the tool's messages into the
      // assertion message.
      Process p = new ProcessBuilder(args).directory(dir.toFile()).redirectErrorStream(true).start();
      assertEquals(0, p.waitFor(), new String(p.getInputStream().readAllBytes()));
      return Files.readAllBytes(dir.resolve(out));
   }

   /** The first element in the outer SEQUENCE. */
   static byte[] firstElement(byte[] der) {
      AsnReader r = new AsnReader(der);
      // Entering the outer SEQUENCE means the raw read returns the first inner element, with its
      // tag and length included.
      r.beginSequence();
      return r.readRawElement();
   }

   @Test
   void rsaPssCertificateAlgorithmDecodesAndEncodesBackEqual(@TempDir Path dir) throws Exception {
      byte[] der = firstElement(openssl(dir, "c.der", "openssl", "req", "-x509", "-newkey", "rsa-pss",
            "-pkeyopt", "rsa_keygen_bits:2048", "-nodes", "-keyout", "k.pem", "-subj", "/CN=T", "-sha256",
            "-sigopt", "rsa_pss_saltlen:32", "-outform", "DER", "-out", "c.der"));
      // TBSCertificate: [0] version, serial number, then the signature algorithm
      der = new AsnReader(der).readBytes();
      // The [0] version is skipped by entering and leaving it with tag 0xa0, and the serial number
      // is skipped as one raw element. The next element is the signature algorithm.
      AsnReader tbs = new AsnReader(der);
      tbs.beginConstructed(0xa0);
      tbs.endConstructed();
      tbs.readRawElement();
      AlgorithmIdentifier a = new AlgorithmIdentifier();
      // The raw bytes are kept so that the re-encoding can be compared with exactly what openssl
      // wrote.
      byte[] sig = tbs.readRawElement();
      a.decode(new AsnReader(sig));
      assertEquals("1.2.840.113549.1.1.10", a.algorithm);
      PssParameters pss = (PssParameters) a.parameterObject;
      // 32 is the salt length requested with rsa_pss_saltlen:32.
      assertEquals(32, pss.saltLength);
      assertEquals("2.16.840.1.101.3.4.2.1", pss.hashAlgorithm.algorithm);
      AsnWriter w = new AsnWriter();
      a.encode(w);
      assertArrayEquals(sig, w.toByteArray());
   }

   @Test
   void pbes2KeyAlgorithmDecodesAndEncodesBackEqual(@TempDir Path dir) throws Exception {
      openssl(dir, "k.pem", "openssl", "genpkey", "-algorithm", "EC", "-pkeyopt", "ec_paramgen_curve:P-256", "-out", "k.pem");
      // The EC key is rewritten as an encrypted PKCS#8 file with aes-256-cbc and the password pw.
      byte[] info = openssl(dir, "e.der", "openssl", "pkcs8", "-topk8", "-in", "k.pem", "-v2", "aes-256-cbc",
            "-passout", "pass:pw", "-outform", "DER", "-out", "e.der");
      byte[] der = firstElement(info);
      // EncodedBlock reads the whole EncryptedPrivateKeyInfo: this header, then the encrypted key
      EncodedBlock block = new EncodedBlock();
      block.writeTo(new AsnReader(info));
      assertEquals("1.2.840.113549.1.5.13", block.header.algorithm);
      // The payload is the encrypted key itself. It must be a whole number of 16-byte AES blocks
      // and must match the last bytes of the file.
      assertEquals(0, block.payload.length % 16);
      assertArrayEquals(java.util.Arrays.copyOfRange(info, info.length - block.payload.length, info.length), block.payload);
      AlgorithmIdentifier a = new AlgorithmIdentifier();
      a.decode(new AsnReader(der));
      SectionedRecord pbes2 = (SectionedRecord) a.parameterObject;
      assertEquals("1.2.840.113549.1.5.12", pbes2.prefix.algorithm);
      assertEquals("2.16.840.1.101.3.4.1.42", pbes2.suffix.algorithm);
      assertEquals(2048, pbes2.body.iterations);
      AsnWriter w = new AsnWriter();
      a.encode(w);
      // Encoding must rebuild exactly the header bytes that firstElement cut from the file.
      assertArrayEquals(der, w.toByteArray());
   }
}
