package CalvoRio;

/**
 * A GCM cipher with a fixed 128-bit block, 256-bit key and 128-bit tag. sealBlocks returns an
 * encrypting context, and sealBlocksWithAd returns a decrypting context that checks the supplied
 * tag. The counter, inverted and tagBits fields are copied into each context when it is created.
 * Their setters must therefore be called before a context is requested; later changes do not reach
 * contexts that already exist.
 */
public class GcmCipher extends AuthenticatedCipher {
    private long counter = 0L;
    private boolean inverted = false;
    private int tagBits = 0;

    public GcmCipher()
            throws DigestException {
        blockSizes = new SizeRange[]{new SizeRange(128, 128, 0)};
        keySizes = new SizeRange[]{new SizeRange(256, 256, 0)};

        // The tag range runs from 128 to 128 in steps of 64, so 128 is the only length it allows.
        tagLengths = new SizeRange[]{new SizeRange(128, 128, 64)};
        keySize = 256;
        blockSize = 128;
        defaultTagLength = 128;
        inverted = false;

        setTagLength(128);
    }

    @Override
    public void generateKey()
            throws DigestException {
        // keySize / 8 gives 256 / 8 = 32 random key bytes.
        setKey(RandomBytes.generate(keySize / 8));
    }

    @Override
    public void generateIv() throws DigestException {
        // 12 random bytes, the standard 96-bit GCM nonce length.
        setIv(RandomBytes.generate(12));
    }

    public void isValidTagLength(int bits) {
        // Only stores the value; it is passed to each new engine through setTagBits.
        tagBits = bits;
    }

    public void setCounter(long newCounter) {
        counter = newCounter;
    }

    public void setInverted(boolean newInverted) {
        inverted = newInverted;
    }

    @Override
    public AeadContext sealBlocks(byte[] key, byte[] iv, byte[] additionalData)
            throws DigestException {
        return new GcmEncryptContext(key, iv, additionalData, getTagLength(), counter, inverted, tagBits);
    }

    @Override
    public AeadContext sealBlocksWithAd(byte[] key, byte[] iv, byte[] additionalData, byte[] tag)
            throws DigestException {
        return new GcmDecryptContext(key, iv, additionalData, tag, counter, inverted, tagBits);
    }

    class GcmEncryptContext extends CodecBase implements AeadContext {
        private GcmEngine gcm = new GcmEngine();

        GcmEncryptContext(byte[] key, byte[] iv, byte[] additionalData, int tagLength, long counter, boolean inverted, int tagBits)
                throws DigestException {
            super(iv, 16, 16, 1, 1, 16);
            streamMode = true;
            noPadding = true;
            aeadMode = true;

            // The final argument true puts the engine in encrypt mode; no tag is passed because
            // encryption produces one.
            gcm.init(key, iv, additionalData, null, tagLength, counter, true);
            gcm.setInverted(inverted);
            gcm.setTagBits(tagBits);
        }

        @Override
        protected void finish()
                throws Exception {
            // The finish step swaps the buffered data for the engine's final output; getTag then
            // returns the computed tag.
            buffer = gcm.encryptFinal(buffer);
        }

        @Override
        public byte[] update(byte[] inData, int offset, int length)
                throws Exception {
            return gcm.update(inData, offset, length);
        }

        @Override
        public byte[] getTag() {
            return gcm.getTag();
        }

        @Override
        public void setTag(byte[] value) {
            // An encrypting context computes its own tag, so a caller cannot supply one.
            throw new ProtocolException("Encrypt cannot set tag.");
        }
    }

    class GcmDecryptContext extends DecryptCodecBase implements AeadContext {
        private GcmEngine gcm = new GcmEngine();

        GcmDecryptContext(byte[] key, byte[] iv, byte[] additionalData, byte[] tag, long counter, boolean inverted, int tagBits)
                throws DigestException {
            super(iv, 16, 16, 1, 1, 16);
            streamMode = true;
            noPadding = true;
            aeadMode = true;

            // The expected tag goes to init, and false selects decrypt mode, so decryptFinal can
            // check it.
            gcm.init(key, iv, additionalData, tag, getTagLength(), counter, false);
            gcm.setInverted(inverted);
            gcm.setTagBits(tagBits);
        }

        @Override
        public void reinitialize(byte[] key, byte[] iv, byte[] data, int offset)
                throws DigestException {
            // Resets the same engine in place, so this context can be reused without building a
            // new one.
            gcm.reinitialize(key, iv, data, offset);
        }

        @Override
        protected void finish()
                throws Exception {
            buffer = gcm.decryptFinal(buffer);
        }

        @Override
        public byte[] update(byte[] inData, int offset, int length)
                throws Exception {
            return gcm.update(inData, offset, length);
        }

        @Override
        public byte[] getTag() {
            return gcm.getTag();
        }

        @Override
        public void setTag(byte[] value) {
            gcm.setTag(value);
        }
    }
}
