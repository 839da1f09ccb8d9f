/*
 * A block cipher mode wrapper whose constructor expands the key once into round subkeys and a key
 * buffer, then marks the key and IV as present. Each block transform passes the inherited buffer
 * through the core routine using that expanded state.
 */
package CalvoRio;

class KeyedBlockCipher extends BlockCipherBase
{
  private int[] subKeys = new int[16];

  private byte[] keyBuffer = new byte[16];

  private int rounds = 16;

  KeyedBlockCipher(byte[] key, byte[] iv, int blockSize, int opmode, int direction)
  {
    super(iv, 8, 8, blockSize, opmode, direction);

    // The expansion routine returns the round count, which replaces the default of 16.
    rounds = BlockCipherCore.expandKey(key, subKeys, keyBuffer);
    hasKey = true;
    hasIv = true;
  }

  @Override
  protected void transformBlock() throws Exception {
    BlockCipherCore.cryptBlock(buffer, subKeys, keyBuffer, rounds);
  }
}
