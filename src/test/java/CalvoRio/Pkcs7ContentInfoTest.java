/*
 * Parses DER from the openssl command line and from hand-built byte arrays, and checks the parsed
 * fields against what went in. Each case builds bytes, wraps them in a BinaryReader and calls
 * parse or readItems once on a new object. The first test needs an openssl binary on the path.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.CertificateFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Pkcs7ContentInfoTest {
   @Test
   void readsOpensslSignedDataAndEnvelopedData(@TempDir Path dir) throws Exception {
      // The self-signed certificate and its unencrypted key are written into the temporary
      // directory, where the sign and encrypt steps below find them by relative name.
      AlgorithmIdentifierTest.openssl(dir, "c.pem", "openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes",
            "-keyout", "k.pem", "-subj", "/CN=Signer", "-out", "c.pem");
      Files.writeString(dir.resolve("m.txt"), "hello");
      // -nodetach embeds the text "hello" in the signed data, which is why the content can be
      // compared below.
      byte[] signed = AlgorithmIdentifierTest.openssl(dir, "s.der", "openssl", "cms", "-sign", "-nodetach", "-md", "sha256",
            "-signer", "c.pem", "-inkey", "k.pem", "-outform", "DER", "-in", "m.txt", "-out", "s.der");
      Pkcs7ContentInfo info = new Pkcs7ContentInfo();
      info.parse(new BinaryReader(signed));
      assertEquals("1.2.840.113549.1.7.2", info.contentType);
      assertNull(info.envelopedData);
      assertEquals("[2.16.840.1.101.3.4.2.1]", info.signedData.digestAlgorithms.toString());
      assertEquals("1.2.840.113549.1.7.1", info.signedData.contentType);
      assertEquals("hello", new String(info.signedData.content));
      // The certificate carried in the message must equal, byte for byte, the DER encoding of
      // c.pem.
      assertArrayEquals(CertificateFactory.getInstance("X.509").generateCertificate(Files.newInputStream(dir.resolve("c.pem"))).getEncoded(),
            info.signedData.certificates.get(0));
      assertEquals(1, info.signedData.signerInfos.size());

      byte[] enveloped = AlgorithmIdentifierTest.openssl(dir, "e.der", "openssl", "cms", "-encrypt", "-aes128",
            "-outform", "DER", "-in", "m.txt", "-out", "e.der", "c.pem");
      // A fresh object is used for the second message, so no field from the signed parse is left
      // over.
      info = new Pkcs7ContentInfo();
      info.parse(new BinaryReader(enveloped));
      assertEquals(1, info.envelopedData.recipientInfos.size());
      assertEquals("2.16.840.1.101.3.4.1.2", info.envelopedData.encryptedContentInfo.contentEncryptionAlgorithm.algorithm.oid);
   }

   @Test
   void itemListReadsEachContentInfoOfASequence() {
      byte[] data = {0x06, 0x09, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x01, 0x07, 0x01};
      java.io.ByteArrayOutputStream der = new java.io.ByteArrayOutputStream();
      der.write(0x30);
      // The outer length 36 covers two items of 18 bytes each: a 0x30 tag, a length byte and a
      // 16-byte body.
      der.write(36);
      for (char c : "ab".toCharArray()) {
         der.write(0x30);
         // The body length 16 is the 11 bytes of data plus the 5-byte [0] wrapper written next.
         der.write(16);
         der.writeBytes(data);
         // The [0] of length 3 wraps a one-byte OCTET STRING holding the letter, so the two items
         // carry "a" and "b".
         der.writeBytes(new byte[] {(byte) 0xa0, 3, 4, 1, (byte) c});
      }
      ItemList list = new ItemList();
      list.readItems(new BinaryReader(der.toByteArray()));
      assertEquals(2, list.items.size());
      assertEquals("b", new String(list.items.get(1).content));
   }

   @Test
   void constructedDataIsJoinedAndOtherTypesAreRejected() {
      // ContentInfo { id-data, [0] { 24 { 04 02 "ab" 04 01 "c" } } }
      byte[] data = {0x30, 22, 0x06, 9, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 1, 7, 1,
            (byte) 0xa0, 9, 0x24, 7, 0x04, 2, 'a', 'b', 0x04, 1, 'c'};
      Pkcs7ContentInfo info = new Pkcs7ContentInfo();
      info.parse(new BinaryReader(data));
      // The pieces of the constructed string are concatenated in their order.
      assertEquals("abc", new String(info.content));
      data[12] = 5; // 1.7.5, digested data
      assertEquals(446, assertThrows(ConfigException.class, () -> new Pkcs7ContentInfo().parse(new BinaryReader(data))).getCode());
   }
}
