/*
 * CAST-128 (CAST5) by BouncyCastle's CAST5Engine, for KeyedBlockCipher. expandKey keeps the key
 * (up to 16 bytes) in keyBuffer and its length in subKeys[0], and returns the round count: 12 for
 * keys up to 80 bits, else 16. cryptBlock encrypts one 8-byte block in place.
 */
package CalvoRio;

import org.bouncycastle.crypto.engines.CAST5Engine;
import org.bouncycastle.crypto.params.KeyParameter;

class BlockCipherCore {
  static int expandKey(byte[] key, int[] subKeys, byte[] keyBuffer) {
    System.arraycopy(key, 0, keyBuffer, 0, key.length);
    subKeys[0] = key.length;
    return key.length <= 10 ? 12 : 16;
  }

  static void cryptBlock(byte[] block, int[] subKeys, byte[] keyBuffer, int rounds) {
    CAST5Engine engine = new CAST5Engine();
    engine.init(true, new KeyParameter(keyBuffer, 0, subKeys[0]));
    engine.processBlock(block, 0, block, 0);
  }
}
