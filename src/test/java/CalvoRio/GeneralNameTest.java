/*
 * Round-trips X.509 subject alternative names. The first test has the openssl command line make a
 * self-signed certificate holding one name of each of six kinds. It decodes the extension with
 * GeneralName.decodeSequence, checks each field and re-encodes the list to the same bytes. The
 * second test checks the error codes for an unknown tag and for encoding a name with no field set.
 * The first test needs an openssl executable on the path.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Vector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GeneralNameTest {
   @Test
   void subjectAltNamesOfAnOpensslCertificateDecodeAndEncodeBack(@TempDir Path dir) throws Exception {
      Path cert = dir.resolve("c.pem");
      // The dirName entry points at the [dn] section of the config written inline, so the
      // directory name is O=Acme. The config is written before the process starts, and its path is
      // passed with -config.
      Process p = new ProcessBuilder("openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-keyout",
            dir.resolve("k.pem").toString(), "-out", cert.toString(), "-subj", "/CN=Test", "-addext",
            "subjectAltName=DNS:a.example,IP:10.0.0.1,email:x@y.example,URI:http://u.example/,dirName:dn,RID:1.2.3.4",
            "-config", Files.writeString(dir.resolve("o.cnf"), "[req]\ndistinguished_name=r\n[r]\n[dn]\nO=Acme\n").toString())
            .redirectErrorStream(true).start();
      // A non-zero exit fails the test, with openssl's merged output as the message.
      assertEquals(0, p.waitFor(), new String(p.getInputStream().readAllBytes()));
      X509Certificate x = (X509Certificate) CertificateFactory.getInstance("X.509")
            .generateCertificate(new FileInputStream(cert.toFile()));
      byte[] names = new BinaryReader(x.getExtensionValue("2.5.29.17")).readOctets();
      Vector<GeneralName> list = new Vector<>();
      GeneralName.decodeSequence(new AsnReader(names), list);
      // Entries come back in the order they were given on the command line.
      assertEquals(6, list.size());
      assertEquals("a.example", list.get(0).dnsName);
      assertEquals("10.0.0.1", list.get(1).ipAddress);
      assertEquals("x@y.example", list.get(2).rfc822Name);
      assertEquals("http://u.example/", list.get(3).uniformResourceIdentifier);
      assertEquals("O=Acme", list.get(4).directoryName.format(false, false));
      assertEquals("1.2.3.4", list.get(5).registeredId);
      AsnWriter w = new AsnWriter();
      GeneralName.encodeSequence(list, w);
      // Byte-for-byte equality shows that encodeSequence writes each choice with the same tag and
      // length that openssl used.
      assertArrayEquals(names, w.toByteArray());
   }

   @Test
   void unknownTagAndEmptyNameAreErrors() {
      // 0x89 is context tag 9 with zero length, which lies outside the nine X.509 GeneralName
      // choices numbered 0 to 8.
      assertEquals(446, assertThrows(ConfigException.class,
            () -> new GeneralName().decode(new AsnReader(new byte[] {(byte) 0x89, 0}))).getCode());
      // A GeneralName with no field set has nothing to write, so encoding it fails.
      assertEquals(445, assertThrows(ConfigException.class, () -> new GeneralName().encode(new AsnWriter())).getCode());
   }
}
