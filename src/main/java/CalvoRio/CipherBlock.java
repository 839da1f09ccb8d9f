/*
 * Runs a block transform over data. The constructor loads the key into a four-int state through
 * BlockTransform and marks the base as keyed and initialized. processBlock then decodes each block
 * in modes 3 and 4 and encodes it in every other mode.
 */
package CalvoRio;

class CipherBlock extends CodecBase {

    private int[] state = new int[4];

    CipherBlock(byte[] keyBytes, byte[] data, int type, int keySize, int blockSize, int padding) {
        super(data, blockSize, blockSize, type, keySize, padding);
        BlockTransform.loadKey(keyBytes, this.state);
        this.hasKey = true;
        this.initialized = true;
    }
    
    @Override
    protected void processBlock() throws Exception {
        if (this.mode == 4 || this.mode == 3) 
            BlockTransform.decode(this.block, this.state);
        else 
            BlockTransform.encode(this.block, this.state);
    }
}
