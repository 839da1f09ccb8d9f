/*
 * WinZip AES strength: 1, 2 or 3 for AES-128, -192 or -256, with salts of 8, 12 or 16 bytes.
 */
package CalvoRio;

class AesStrength {
  private final int strength;

  AesStrength(int strength) {
    this.strength = strength;
  }

  int getSaltLength() {
    return 4 + 4 * strength;
  }

  int getKeyLength() {
    return 8 + 8 * strength;
  }
}
