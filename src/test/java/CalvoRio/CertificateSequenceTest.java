/*
 * Round-trips a DER SET of two certificates made by openssl. Decoding must consume all of it, and
 * re-encoding must reproduce the same bytes.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CertificateSequenceTest {
   @Test
   void certificatesDecodeAndEncodeBackByteEqual(@TempDir Path dir) throws Exception {
      // A self-signed 2048-bit RSA certificate with subject CN=Test, written as DER.
      byte[] cert = AlgorithmIdentifierTest.openssl(dir, "c.der", "openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes",
            "-keyout", "k.pem", "-subj", "/CN=Test", "-outform", "DER", "-out", "c.der");
      EncodingBuffer set = new EncodingBuffer();
      set.write(cert);
      set.write(cert);
      // Wraps the two copies in a SET (tag 0x31).
      set.wrapInTag(0x31);
      byte[] der = set.toByteArray();
      CertificateSequence certificates = new CertificateSequence();
      assertEquals(der.length, certificates.decode(der, 0));
      assertEquals(2, certificates.childCount());
      assertEquals("1.2.840.113549.1.1.11", ((Certificate2) certificates.getChild(1)).payload.algorithm.oid);
      EncodingBuffer out = new EncodingBuffer();
      certificates.encode(out);
      assertArrayEquals(der, out.toByteArray());

      // A child that is not a certificate makes encoding fail with code 222.
      certificates.addChild(new Asn1Integer());
      assertEquals(222, assertThrows(ConfigException.class, () -> certificates.encode(new EncodingBuffer())).getCode());
   }
}
