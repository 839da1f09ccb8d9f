/*
 * Round-trips distinguished names between text and DER through NameValueList. In decodeToText the
 * second flag reverses the order of the name parts, and the first flag prints the value of an
 * attribute given as a dotted number as hex of its encoded value.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import javax.security.auth.x500.X500Principal;
import org.junit.jupiter.api.Test;

class NameValueListTest {
   @Test
   void textEncodesToDerAndDecodesBack() {
      byte[] der = NameValueList.encodeText("CN=Test, O=Acme");
      assertEquals("CN=Test, O=Acme", NameValueList.decodeToText(der, false, false));
      assertEquals("O=Acme, CN=Test", NameValueList.decodeToText(der, false, true));
      // An empty value survives the round trip as O= with nothing after the equals sign.
      assertEquals("CN=Test, O=", NameValueList.decodeToText(NameValueList.encodeText("CN=Test, O="), false, false));
      // the code keeps text order in the DER; the JDK's encoding (root first) reads back reversed
      assertEquals("CN=Test, O=Acme",
            NameValueList.decodeToText(new X500Principal("CN=Test, O=Acme").getEncoded(), false, true));
   }

   @Test
   void unknownAttributeShowsItsDerAsHexWhenAsked() {
      byte[] der = NameValueList.encodeText("1.2.3.4=x");
      assertEquals("1.2.3.4=x", NameValueList.decodeToText(der, false, false));
      // With the hex flag the value is written as # followed by the hex of its encoded bytes
      // instead of the plain text x.
      assertEquals("1.2.3.4=#0c0178", NameValueList.decodeToText(der, true, false));
   }
}
