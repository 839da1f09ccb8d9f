/*
 * setKey permutes the 256-entry sbox from the key, and nextBytes advances two saved indices to
 * emit keystream, which crypt XORs into a buffer. Because the indices persist, successive calls
 * continue the same keystream.
 */
package CalvoRio;

/** RC4 keystream generator; nextBytes overwrites the buffer with keystream bytes. */
public class Rc4Cipher extends RandomSource {
  private int sbox[] = new int[256];
  private int state[] = {0, 0};

  public Rc4Cipher() {
    super();
  }

  public void setKey(byte key[]) {
    // For a null or empty key only the indices are reset, and the sbox keeps its prior contents.
    state[0] = state[1] = 0;

    if (key == null || key.length == 0) {
      return;
    }

    for (int i = 0; i < 256; i++) {
      sbox[i] = i;
    }

    int j = 0;
    for (int i = 0; i < 256; i++) {
      // The mask applies after the sum, so signed key bytes still give 0..255. For example, 250 +
      // 10 + (-1) & 255 = 3.
      j = j + sbox[i] + key[i % key.length] & 255;
      int temp = sbox[i];
      sbox[i] = sbox[j];
      sbox[j] = temp;
    }
  }

  public int[] getSbox() {
    return sbox;
  }

  public void crypt(byte buf[]) {
    if (buf == null) {
      return;
    }
    byte ks[] = new byte[buf.length];
    nextBytes(ks);
    for (int i = 0; i < buf.length; i++) {
      buf[i] ^= ks[i];
    }
    return;
  }

  @Override
  public void nextBytes(byte msg[]) {
    if (msg == null || msg.length <= 0) {
      return;
    }

    int x = state[0];
    int y = state[1];
    int sbx = 0;
    for (int i = 0; i < msg.length; i++) {
      x = x + 1 & 255;
      y = y + sbox[x] & 255;
      sbx = sbox[x];
      sbox[x] = sbox[y];
      sbox[y] = sbx;
      msg[i] = (byte) (sbox[sbox[x] + sbox[y] & 255] & 255);
    }
    state[0] = x;
    state[1] = y;
  }
}
