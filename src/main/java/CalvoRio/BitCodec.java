/*
 * Rijndael with 16-, 24- or 32-byte blocks and keys, by BouncyCastle's RijndaelEngine, for
 * CodecMode. expandKey keeps the key in the forward and inverse tables (length first, then one
 * byte per entry) and returns the round count; the apply calls transform one block in place.
 */
package CalvoRio;

import org.bouncycastle.crypto.engines.RijndaelEngine;
import org.bouncycastle.crypto.params.KeyParameter;

class BitCodec {
  static int expandKey(byte[] key, int blockBytes, int[] forwardTable, int[] inverseTable) {
    for (int[] table : new int[][] {forwardTable, inverseTable}) {
      table[0] = key.length;
      for (int i = 0; i < key.length; i++)
        table[i + 1] = key[i];
    }
    return Math.max(key.length, blockBytes) / 4 + 6;
  }

  static void applyForward(byte[] block, int[] table, int rounds, int blockBytes) {
    apply(true, block, table, blockBytes);
  }

  static void applyInverse(byte[] block, int[] table, int rounds, int blockBytes) {
    apply(false, block, table, blockBytes);
  }

  private static void apply(boolean forward, byte[] block, int[] table, int blockBytes) {
    byte[] key = new byte[table[0]];
    for (int i = 0; i < key.length; i++)
      key[i] = (byte) table[i + 1];
    RijndaelEngine engine = new RijndaelEngine(blockBytes * 8);
    engine.init(forward, new KeyParameter(key));
    engine.processBlock(block, 0, block, 0);
  }
}
