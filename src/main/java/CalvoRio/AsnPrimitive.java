package CalvoRio;

/**
 * OriginatorIdentifierOrKey issuerAndSerialNumber: the issuer Name as DER and the serial number's
 * contents octets.
 */
class AsnPrimitive {
    public byte[] issuer = ByteConstants.EMPTY_BYTES;
    public byte[] serialNumber = ByteConstants.EMPTY_BYTES;

    public void parse(BinaryReader reader) {
        reader.beginSequence();
        issuer = reader.readRawElement();
        serialNumber = reader.readBytes();
        reader.endSequence();
    }
}
