/*
 * Adapts a CipherEngine and its CipherTransform to the CipherProcessor calls. init must run first:
 * it configures key, tag length and nonce on the engine, then builds a stream or block transform.
 * Each processing call then feeds a chunk through update, trimmed to the bytes actually produced,
 * or through doFinal on the last chunk. The tag variants append the authentication tag after
 * encryption, or split it off the end of the input before decryption.
 */
package CalvoRio;

public abstract class AbstractBlockCipher implements CipherProcessor
{
	
	protected CipherEngine engine;
	protected CipherTransform transform;
	/**
	 * Chooses in init between the engine's stream transform and its block transform.
	 */
	protected boolean streamMode;
	
	@Override
	public byte[] process(byte[] input, int offset, int length, boolean isFinal) throws Exception
	{
		// On a final call, doFinal supplies the whole output. Otherwise a buffer as long as the
		// input receives whatever update produces.
		byte[] output = isFinal ? transform.doFinal(input, offset, length) : new byte[length];
		
		if (isFinal) return output;
		
		int processedLength = transform.update(input, offset, length, output, 0);
		// update may emit fewer bytes than it was given, for example when bytes are held back for
		// a later block. If it reports 16 of 20, a 16-byte copy is returned.
		if (processedLength != length)
		{
			byte[] truncated = new byte[processedLength];
			System.arraycopy(output, 0, truncated, 0, processedLength);
			output = truncated;
		}
		
		return output;
	}
	
	@Override
	public byte[] processFinal(byte[] buffer, int index, int count, boolean isFinal) throws Exception {
		byte[] output;
		if (isFinal) {
			output = transform.doFinal(buffer, index, count);
		} else {
			output = new byte[count];
			int processedLength = transform.update(buffer, index, count, output, 0);
			if (processedLength != count) {
				byte[] truncated = new byte[processedLength];
				System.arraycopy(output, 0, truncated, 0, processedLength);
				output = truncated;
			}
		}
		return output;
	}
	
	/**
	 * macSize is in bytes and is passed to the engine in bits, so 16 becomes 128. The engine must
	 * implement AuthenticatedCipher for the casts to succeed.
	 */
	@Override
	public void init(byte[] key, int macSize, byte[] nonce, boolean forEncryption) throws CryptoException {
		// An empty key leaves the engine's current key in place, so a re-init can change only the
		// nonce or tag length.
		if (key.length > 0) {
			if (engine instanceof AbstractBase)
				((AbstractBase) engine).setKey(key);
			else 
				engine.setKey(key);
		}

		((AuthenticatedCipher) engine).setTagLength(macSize * 8);
		((AuthenticatedCipher) engine).setNonce(nonce);
		// Only GCM engines in encrypt mode get setInverted(true); decryption and other engines
		// leave that setting untouched.
		if (engine instanceof GcmCipher) 
		if (forEncryption) {
			((GcmCipher) engine).setInverted(true);
		}
		
        // The transform is created last so that it sees the key, tag length and nonce already set.
        if (streamMode)
        {
			transform = engine.createStreamTransform();
        }else
        {
        	transform = engine.createBlockTransform();
        }
	}

	@Override
	public byte[] encryptWithTag(byte[] input, int offset, int length, boolean isFinal) throws Exception {
		byte[] output;
		// A final call returns the ciphertext followed by the tag: 10 data bytes and a 16-byte tag
		// give a 26-byte array. The transform must be a TagTransform.
		if (isFinal) {
			byte[] data = transform.doFinal(input, offset, length);
			byte[] tag = ((TagTransform)transform).getTag();
			output = new byte[data.length + tag.length];
			System.arraycopy(data, 0, output, 0, data.length);
			System.arraycopy(tag, 0, output, data.length, tag.length);
		} else {
			output = new byte[length];
			int processedLength = transform.update(input, offset, length, output, 0);
			
			if (processedLength != length) {
				byte[] truncated = new byte[processedLength];
				System.arraycopy(output, 0, truncated, 0, processedLength);
				output = truncated;
			}
		}
		
		return output;
	}
	
	@Override
	public byte[] decryptWithTag(byte[] input, int offset, int length, boolean isFinal) throws Exception {
		
		byte[] output;
		if (isFinal) {
			// The authentication tag is at the end of the input.
			byte[] tag = new byte[((AuthenticatedCipher)engine).getTagLength()/8];
			
			// The tag length comes from the engine in bits, so 128 becomes 16 bytes. The final
			// chunk must end with the whole tag, and only length minus the tag bytes are
			// decrypted. Non-final chunks pass through update whole, so they must hold no tag
			// bytes.
			System.arraycopy(input, offset + length - tag.length, tag, 0, tag.length);
			
			((TagTransform)transform).setTag(tag);
			output = transform.doFinal(input, offset, length - tag.length);
		} else {
			output = new byte[length];
			int processedLength = transform.update(input, offset, length, output, 0);
			
			if (processedLength != length) {
				byte[] truncated = new byte[processedLength];
				System.arraycopy(output, 0, truncated, 0, processedLength);
				output = truncated;
			}
		}
		
		return output;
	}
}
