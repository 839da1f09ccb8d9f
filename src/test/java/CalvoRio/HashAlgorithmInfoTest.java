/*
 * Checks the OpenPGP signature target subpacket body, which is one byte of public-key algorithm,
 * one byte of hash algorithm and then the hash. The body is read back through the getters, getData
 * and toString.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class HashAlgorithmInfoTest {
   @Test
   void signatureTargetBodyDecodesEncodesAndPrints() {
      byte[] body = new byte[34];
      body[0] = 1; // RSA
      body[1] = 8; // SHA256
      body[33] = (byte) 0xab;
      HashAlgorithmInfo info = new HashAlgorithmInfo();
      info.setData(body);
      assertEquals(1, info.getPublicKeyAlgorithm());
      assertEquals(8, info.getHashAlgorithm());
      // The hash length is whatever follows the two algorithm bytes: 34 - 2 = 32.
      assertEquals(32, info.getHashLength());
      assertArrayEquals(body, info.getData());
      String text = info.toString();
      assertTrue(text.startsWith("\t\tSubpacket 31\r\n\t\t\tPublic-key Algorithm: RSA (Encrypt or Sign)\r\n\t\t\tHash Algorithm: SHA256\r\n\t\t\tHash: 00"), text);
      // The hash is printed as uppercase hex, so the last byte 0xab ends the text as AB.
      assertTrue(text.endsWith("00AB"), text);
   }
}
