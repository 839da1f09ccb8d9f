package CalvoRio;

/**
 * OriginatorIdentifierOrKey originatorKey [1]: the AlgorithmIdentifier as DER and the public key
 * BIT STRING's contents octets.
 */
class AsnConstructed {
    public byte[] algorithm = ByteConstants.EMPTY_BYTES;
    public byte[] publicKey = ByteConstants.EMPTY_BYTES;

    public void parse(BinaryReader reader, int tag) {
        reader.beginConstructed(tag);
        algorithm = reader.readRawElement();
        publicKey = reader.readBytes();
        reader.endConstructed();
    }
}
