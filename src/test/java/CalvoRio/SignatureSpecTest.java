/*
 * Checks that a default signature spec encodes as the expected DER bytes and that a generic
 * algorithm spec parses them back, reading the OID and finding parameters.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class SignatureSpecTest {
   @Test
   void defaultIsMgf1WithSha1AndReadsBack() {
      EncodingBuffer out = new EncodingBuffer();
      new SignatureSpec().writeTo(out);
      byte[] der = out.toByteArray();
      // SEQUENCE { mgf1, SEQUENCE { sha1 } }
      assertEquals("3014" + "06092a864886f70d010108" + "3007" + "06052b0e03021a", HexFormat.of().formatHex(der));
      AlgorithmSpec read = new AlgorithmSpec();
      // parse returns the number of bytes consumed, here the whole encoding.
      assertEquals(der.length, read.parse(der, 0));
      assertEquals("1.2.840.113549.1.1.8", read.algorithm.oid);
      assertTrue(read.algorithmParameters.isPresent());
   }
}
