package CalvoRio;

/**
 * Symmetric algorithm settings specialized for AES.
 */
public class AesSpec extends SymmetricAlgorithm {
	
	public AesSpec() {
		super();
		// Keys may be 128 to 256 bits in steps of 64; the only block size is 128 bits.
		legalKeySizes = new KeySizes[] { 
			new KeySizes(128, 256, 64)   //{MinimumKeySize=128, MaximumKeySize=256, SkipSize=64}
		};
		legalBlockSizes = new KeySizes[] {
			new KeySizes(128, 128, 0)  //{MinimumKeySize=128, MaximumKeySize=128, SkipSize=0}
		};
		blockSize = 128;
		feedbackSize = 128;
		// generateKey yields 256 / 8 = 32 bytes, and generateIv yields 128 / 8 = 16 bytes.
		keySize = 256;
		cipherMode = 1;
		paddingMode = 1;
	}
	
	/**
	 * Creates the AES decryptor with the specified key and IV.
	 * 
	 * @param key - The key to use.
	 * @param iv - The IV to use.
	 * @return An AES decryptor.
	 */
	@Override
	public CryptoTransform createDecryptor(byte[] key, byte[] iv) throws CryptoException {
		return new AesDecryptor(key, iv, cipherMode, paddingMode, feedbackSize);
	}

	/**
	 * Creates the AES encryptor with the specified key and IV.
	 * 
	 * @param key - The key to use.
	 * @param iv - The IV to use.
	 * @return An AES encryptor.
	 */
	@Override
	public CryptoTransform createEncryptor(byte[] key, byte[] iv) throws CryptoException {
		return new AesEncryptor(key, iv, cipherMode, paddingMode, feedbackSize);
	}

	/**
	 * Randomly generates a key.
	 */
	@Override
	public void generateKey() throws CryptoException {
		setKey(RandomBytes.generate(keySize / 8));
	}
	
	/**
	 * Randomly generates an IV.
	 */
	@Override
	public void generateIv() throws CryptoException {
		setIv(RandomBytes.generate(blockSize / 8));
	}
	
	/**
	 * Sets the Key for this specifier.
	 * @param key The key to set.
	 */
	@Override
	public void setKey(byte[] key) throws CryptoException {
		// Only delegates to the base class.
		super.setKey(key);
	}
}
