/*
 * Transforms stream data block by block with BlockCipher, using a key loaded once into a four-int
 * state that every block reuses.
 */
package CalvoRio;

class KeyedBlockReader extends CipherStreamBase {
  private int[] keyState = new int[4];

  KeyedBlockReader(byte[] key, byte[] source, int docStart, int docLen, int padBase, int padLen) {
    super(source, padBase, padBase, docStart, docLen, padLen);
    // The key is loaded once here, and every later process call reuses keyState.
    BlockCipher.loadKey(key, keyState);
    keyLoaded = true;
    active = true;
  }

  @Override
  protected void process() throws Exception {
    BlockCipher.transformBlock(block, keyState);
  }
}
