package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class Rc4CipherTest {
  @Test
  void keyGivesKnownKeystreamAndContinuesAcrossCalls() {
    Rc4Cipher rc4 = new Rc4Cipher();
    rc4.setKey("Key".getBytes());
    byte[] a = new byte[4];
    byte[] b = new byte[5];
    rc4.crypt(a);
    rc4.crypt(b);
    assertEquals("eb9f7781", HexFormat.of().formatHex(a));
    assertEquals("b734ca72a7", HexFormat.of().formatHex(b));
    // a new key restarts the stream
    rc4.setKey("Key".getBytes());
    byte[] c = new byte[4];
    rc4.crypt(c);
    assertArrayEquals(a, c);
  }
}
