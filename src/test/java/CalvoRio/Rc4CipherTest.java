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
    // crypt encrypts: the plaintext is XORed with the keystream, and the same key decrypts it
    byte[] data = "Plaintext".getBytes();
    rc4.setKey("Key".getBytes());
    rc4.crypt(data);
    assertEquals("bbf316e8d940af0ad3", HexFormat.of().formatHex(data));
    rc4.setKey("Key".getBytes());
    rc4.crypt(data);
    assertEquals("Plaintext", new String(data));
  }
}
