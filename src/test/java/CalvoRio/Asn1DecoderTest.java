/*
 * Creates a time-stamp token with the openssl ts commands and unwraps its PKCS#7 signed data. It
 * then checks that Asn1Decoder reads the entire content and fills the expected fields.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Asn1DecoderTest {
   @Test
   void readsTheTstInfoOfAnOpensslTimeStampToken(@TempDir Path dir) throws Exception {
      AlgorithmIdentifierTest.openssl(dir, "c.pem", "openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes",
            "-keyout", "k.pem", "-subj", "/CN=TSA", "-addext", "extendedKeyUsage=critical,timeStamping", "-out", "c.pem");
      Files.writeString(dir.resolve("m.txt"), "hello");
      // The serial file gives the time-stamp authority the serial number to put in the token.
      Files.writeString(dir.resolve("serial.txt"), "01\n");
      // The policy set here is the oid the decoder must report, and ordering = yes makes the token
      // carry a true boolean.
      Files.writeString(dir.resolve("tsa.cnf"), "[ tsa ]\ndefault_tsa = t\n[ t ]\nserial = serial.txt\nsigner_cert = c.pem\n"
            + "signer_key = k.pem\nsigner_digest = sha256\ndefault_policy = 1.2.3.4.1\ndigests = sha256\n"
            + "accuracy = secs:1\nordering = yes\ntsa_name = yes\ness_cert_id_alg = sha256\n");
      AlgorithmIdentifierTest.openssl(dir, "q.tsq", "openssl", "ts", "-query", "-data", "m.txt", "-sha256", "-out", "q.tsq");
      byte[] token = AlgorithmIdentifierTest.openssl(dir, "t.der", "openssl", "ts", "-reply", "-queryfile", "q.tsq",
            "-config", "tsa.cnf", "-token_out", "-out", "t.der");
      Pkcs7ContentInfo info = new Pkcs7ContentInfo();
      info.parse(new BinaryReader(token));
      byte[] tstInfo = info.signedData.content;

      Asn1Decoder decoder = new Asn1Decoder();
      // parse returns the bytes it consumed, and matching the content length means the whole
      // content was read.
      assertEquals(tstInfo.length, decoder.parse(tstInfo, 0));
      assertTrue(decoder.complete);
      assertEquals("1.2.3.4.1", decoder.integerReader.oid);
      assertNotNull(decoder.sequenceHeader);
      assertTrue(decoder.booleanValue);
      assertNotNull(decoder.integerField);
      assertNotNull(decoder.context0Field);
      assertNull(decoder.context1Field);
   }
}
