/*
 * ASN.1 structure for RC2 parameters: a stored key-size value and an octet string, encoded in that
 * order inside the structure's tag and decoded in the same order.
 */
package CalvoRio;

class RC2Cipher extends Asn1Structure {

	Asn1Integer keySchedule = new Asn1Integer();
	Asn1OctetString mixer = new Asn1OctetString();

	public RC2Cipher()
	{
		super();
		tag = 48;
	}

	// The effective key size is stored as its RC2 parameter version number.
	public void setKeySize(int n) throws ConfigException
	{
		switch(n) {
		case 40:
			// Example: setKeySize(40) stores 160 and getKeySize maps it back to 40; any size other
			// than 40, 64 or 128 raises error 223.
			keySchedule.value = 160;
			break;
		case 64:
			keySchedule.value = 120;
			break;
		case 128:
			keySchedule.value = 58;
			break;
		default:
			throw new ConfigException(223, "Unsupported key size for RC2.");
		}
	}

	public int getKeySize() throws ConfigException
	{
		switch(keySchedule.value) {
		case 160:
			return 40;
		case 120:
			return 64;
		case 58:
			return 128;
		default:
			throw new ConfigException(223, "Unsupported key size for RC2.");
		}
	}

	@Override
	public void writeParams(EncodingBuffer os) throws ConfigException
	{
		// Both fields go into a temporary buffer so they are wrapped in the tag as one unit before
		// reaching os.
		EncodingBuffer bios = new EncodingBuffer();
		keySchedule.writeParams(bios);
		mixer.writeParams(bios);
		bios.wrapInTag(tag);
		os.write(bios.toByteArray());
	}

	@Override
	protected int transform(byte input[], int offset)
	{
		offset = keySchedule.decode(input, offset);
		// Decoding stops early and returns the offset reached when a field is incomplete; contents
		// are decoded only after both fields.
		if(keySchedule.decoded == false)
		{
			return offset;
		}
		offset = mixer.decode(input, offset);
		if(mixer.decoded == false)
		{
			return offset;
		}
		else
		{
			return decodeContents(input, offset);
		}
	}	
}
