/*
 * Holds two byte builders and a length; copyFrom fills all three together, reading data from
 * pOffset into keyBuffer and setting valueBuffer from pKey.
 */
package CalvoRio;

class DecodeState extends DecoderStateBase {
	private ByteArrayBuilder keyBuffer;
	private ByteArrayBuilder valueBuffer;
	private int length;

	public DecodeState() {
		keyBuffer = new ByteArrayBuilder();
		valueBuffer = new ByteArrayBuilder();
	}

	public void copyFrom(byte[] pData, int pOffset, ByteArrayBuilder pKey, int pLength) {
		keyBuffer.read(pData, pOffset);
		valueBuffer.set(pKey);
		length = pLength;
	}
}
