package CalvoRio;

/**
 * A CMS EncryptedData body: version and EncryptedContentInfo (content type, encryption algorithm
 * and the encrypted content, joined when it comes in chunks); unprotected attributes are passed over.
 */
class EncryptedData {
    public int version = 0;
    public String contentType = "";
    public final AlgorithmIdentifier contentEncryptionAlgorithm = new AlgorithmIdentifier();
    public byte[] encryptedContent = null;

    public void parse(BinaryReader reader) {
        reader.beginSequence();
        version = reader.readInteger();
        reader.beginSequence();
        contentType = reader.readOid();
        contentEncryptionAlgorithm.decode(new AsnReader(reader.readRawElement()));
        if (reader.peekTag() == 0x80) {
            encryptedContent = reader.readBytes();
        } else if (reader.peekTag() == 0xa0) {
            ByteQueue chunks = new ByteQueue();
            reader.beginConstructed(0xa0);
            while (reader.hasMore()) {
                chunks.append(reader.readOctets());
            }
            reader.endConstructed();
            encryptedContent = chunks.toByteArray();
        }
        reader.endSequence();
        reader.endSequence();
    }
}
