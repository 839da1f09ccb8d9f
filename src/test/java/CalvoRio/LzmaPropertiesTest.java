/*
 * Checks that LzmaProperties records the name CompressionMethods gives its method id, that a new
 * instance is the default one, and that an id with no known name is named by its hex digits.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class LzmaPropertiesTest {

  @Test
  void recordNamesItsCoderMethod() {
    LzmaProperties props = new LzmaProperties();
    assertEquals(CompressionMethods.getName(props.uncompressedSize), props.methodName);
    assertTrue(props.isDefault());
    assertEquals("Deflate", LzmaProperties.createWithSize(0x040108).methodName);
    // An unnamed id is shown as 0x followed by its hex digits.
    assertEquals("0x123456789", CompressionMethods.getName(0x123456789L));
  }
}
