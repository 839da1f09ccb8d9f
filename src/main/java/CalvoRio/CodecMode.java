/*
 * Runs a keyed block transform over CodecBase's buffer. The constructor expands the key into
 * workTable and stores the bit count it returns. transform then applies BitCodec's forward pass
 * for operations 3 and 4, and the inverse pass for any other operation.
 */
package CalvoRio;

class CodecMode extends CodecBase
{
  private int[] workTable = new int[120];
  private int roundCount = 16;
  private int bitCount = 10;
  
  CodecMode(byte[] key, byte[] data, int blockBits, int mode, int rounds, int blockSize) { super(data, rounds, rounds, blockBits, mode, blockSize);
    
    this.roundCount = rounds;
    
    // Operations 3 and 4 keep the first table that expandKey fills; every other operation keeps
    // the second.
    if ((this.operation == 4) || (this.operation == 3)) {
      this.bitCount = BitCodec.expandKey(key, rounds, workTable, new int[120]);
    } else {
      this.bitCount = BitCodec.expandKey(key, rounds, new int[120], workTable);
    }
    keyed = true;
    initialized = true; }
  
  @Override
  protected void transform() throws Exception {
    if ((this.operation == 4) || (this.operation == 3)) {
      BitCodec.applyForward(this.buffer, this.workTable, this.bitCount, this.roundCount);
    } else
      BitCodec.applyInverse(this.buffer, this.workTable, this.bitCount, this.roundCount);
  }
}
