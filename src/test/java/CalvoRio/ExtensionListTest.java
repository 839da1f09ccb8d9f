/*
 * Round-trips X.509 extensions through ExtensionList and Asn1Sequence. openssl makes a self-signed
 * EC certificate with two extensions, and BinaryReader walks its TBSCertificate to the Extensions
 * SEQUENCE. The decoded list must re-encode to the same bytes. The same bytes are then wrapped in
 * a hand-built SEQUENCE and parsed and encoded once more.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExtensionListTest {
   @Test
   void certificateExtensionsDecodeAndEncodeBack(@TempDir Path dir) throws Exception {
      Path cert = dir.resolve("c.pem");
      // -config points req at a minimal file that has the distinguished_name section it needs, in
      // place of a system configuration.
      Process p = new ProcessBuilder("openssl", "req", "-x509", "-newkey", "ec", "-pkeyopt", "ec_paramgen_curve:P-256",
            "-nodes", "-keyout", dir.resolve("k.pem").toString(), "-out", cert.toString(), "-subj", "/CN=Test",
            "-addext", "basicConstraints=critical,CA:TRUE", "-addext", "subjectAltName=DNS:a.example",
            "-config", Files.writeString(dir.resolve("o.cnf"), "[req]\ndistinguished_name=r\n[r]\n").toString())
            .redirectErrorStream(true).start();
      // The merged output of openssl becomes the failure message if it exits non-zero.
      assertEquals(0, p.waitFor(), new String(p.getInputStream().readAllBytes()));
      X509Certificate x = (X509Certificate) CertificateFactory.getInstance("X.509")
            .generateCertificate(new FileInputStream(cert.toFile()));
      BinaryReader tbs = new BinaryReader(x.getTBSCertificate());
      tbs.beginSequence();
      // Skips TBSCertificate fields up to the context tag [3] that holds the extensions, then
      // enters it and reads the inner Extensions SEQUENCE whole, header included.
      while (tbs.peekTag() != 0xa3) {
         tbs.readRawElement();
      }
      tbs.beginConstructed(0xa3);
      byte[] der = tbs.readRawElement();

      ExtensionList list = new ExtensionList();
      // decode returns the number of bytes it consumed, which must be the whole element.
      assertEquals(der.length, list.decode(der, 0));
      Extension basicConstraints = (Extension) list.items.stream()
            .filter(e -> ((Extension) e).extnId.value.equals("2.5.29.19")).findFirst().orElseThrow();
      assertTrue(basicConstraints.critical.value);
      Asn1Writer w = new Asn1Writer();
      list.encode(w);
      assertArrayEquals(der, w.toByteArray());

      // The same Extensions as the last part of a SEQUENCE {version, serial, extensions}.
      java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
      // Two DER INTEGERs, 1 and 5, each made of a tag, a one-byte length and the value.
      body.write(new byte[] {2, 1, 1, 2, 1, 5});
      body.write(der);
      // Below 128 the length fits the short form, a single byte after the 0x30 SEQUENCE tag.
      assertTrue(body.size() < 128);
      byte[] seq = new byte[body.size() + 2];
      seq[0] = 0x30;
      seq[1] = (byte) body.size();
      System.arraycopy(body.toByteArray(), 0, seq, 2, body.size());
      Asn1Sequence sequence = new Asn1Sequence();
      assertEquals(seq.length, sequence.parse(seq, 0));
      Asn1Writer w2 = new Asn1Writer();
      sequence.encode(w2);
      assertArrayEquals(seq, w2.toByteArray());
   }
}
