/*
 * XTEA by BouncyCastle's XTEAEngine, for KeyedBlockReader: loadKey keeps the 128-bit key as four
 * big-endian ints; transformBlock encrypts one 8-byte block in place.
 */
package CalvoRio;

import org.bouncycastle.crypto.engines.XTEAEngine;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.Pack;

class BlockCipher {
  static void loadKey(byte[] key, int[] state) {
    Pack.bigEndianToInt(key, 0, state);
  }

  static void transformBlock(byte[] block, int[] state) {
    XTEAEngine engine = new XTEAEngine();
    engine.init(true, new KeyParameter(Pack.intToBigEndian(state)));
    engine.processBlock(block, 0, block, 0);
  }
}
