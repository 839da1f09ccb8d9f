/*
 * Reads and writes an OCSP CertID as a DER SEQUENCE of its four parts, in the fixed order the
 * structure defines.
 */
package CalvoRio;

/**
 * An OCSP CertID: the hash algorithm, the hashes of the issuer's name and key, and the serial
 * number's contents octets.
 */
class CertId {
    public final AlgorithmIdentifier hashAlgorithm = new AlgorithmIdentifier();
    /**
     * The empty defaults let encode run before decode, writing empty octet strings and an empty
     * integer.
     */
    public byte[] issuerNameHash = ByteConstants.EMPTY_BYTES;
    public byte[] issuerKeyHash = ByteConstants.EMPTY_BYTES;
    public byte[] serialNumber = ByteConstants.EMPTY_BYTES;

    public void decode(BinaryReader reader) {
        reader.beginSequence();
        hashAlgorithm.decode(new AsnReader(reader.readRawElement()));
        issuerNameHash = reader.readOctets();
        issuerKeyHash = reader.readOctets();
        serialNumber = reader.readBytes();
        reader.endSequence();
    }

    public void encode(BinaryWriter writer) {
        // The algorithm identifier is encoded on its own and copied in raw. 0x04 is the OCTET
        // STRING tag and 0x02 the INTEGER tag.
        AsnWriter algorithm = new AsnWriter();
        hashAlgorithm.encode(algorithm);
        writer.beginSequence();
        writer.writeRaw(algorithm.toByteArray());
        writer.writeTagged(0x04, issuerNameHash);
        writer.writeTagged(0x04, issuerKeyHash);
        writer.writeTagged(0x02, serialNumber);
        writer.endSequence();
    }
}
