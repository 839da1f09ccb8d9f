/*
 * TEA by BouncyCastle's TEAEngine, for CipherBlock: loadKey keeps the 128-bit key as four
 * big-endian ints; encode encrypts and decode decrypts one 8-byte block in place.
 */
package CalvoRio;

import org.bouncycastle.crypto.engines.TEAEngine;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.Pack;

class BlockTransform {
  static void loadKey(byte[] key, int[] state) {
    Pack.bigEndianToInt(key, 0, state);
  }

  static void encode(byte[] block, int[] state) {
    apply(true, block, state);
  }

  static void decode(byte[] block, int[] state) {
    apply(false, block, state);
  }

  private static void apply(boolean encrypt, byte[] block, int[] state) {
    TEAEngine engine = new TEAEngine();
    engine.init(encrypt, new KeyParameter(Pack.intToBigEndian(state)));
    engine.processBlock(block, 0, block, 0);
  }
}
