/*
 * Parses a ContentInfo structure from a BinaryReader. It reads the content-type object identifier
 * and enters the tagged wrapper around the content. It then either keeps the raw bytes or hands
 * the reader to the matching SignedData, EnvelopedData or EncryptedData parser. A successful parse
 * sets at most one of the four result fields, and an unknown identifier throws a ConfigException.
 */
package CalvoRio;

class Pkcs7ContentInfo {
    public String contentType = "";
    public byte[] content = null;
    public SignedData signedData = null;
    public EnvelopedData envelopedData = null;
    public EncryptedData encryptedData = null;

    public void parse(BinaryReader reader) {
        reader.beginSequence();
        this.contentType = reader.readObjectIdentifier();
        reader.beginTag(160);
        if (this.contentType.equals("1.2.840.113549.1.7.1")) {
            if (reader.peekTag() == 36) {
                // constructed octet string: the chunks are joined
                ByteQueue buffer = new ByteQueue();
                reader.beginTag(36);

                // Segments are read until the constructed tag has no more data and are appended in
                // order, so content is their concatenation.
                while(reader.hasMore()) {
                    buffer.append(reader.readOctetString());
                }

                reader.endTag();
                this.content = buffer.toArray();
            } else {
                this.content = reader.readOctetString();
            }
        } else if (this.contentType.equals("1.2.840.113549.1.7.2")) {
            this.signedData = new SignedData();
            this.signedData.parse(reader);
        } else if (this.contentType.equals("1.2.840.113549.1.7.3")) {
            this.envelopedData = new EnvelopedData();
            this.envelopedData.parse(reader);
        } else if (this.contentType.equals("1.2.840.113549.1.7.6")) {
            this.encryptedData = new EncryptedData();
            this.encryptedData.parse(reader);
        } else {
            throw new ConfigException(446, "Unsupported ContentInfo.contentType " + this.contentType);
        }

        // Closing in the reverse order of opening keeps the reader's nesting balanced.
        reader.endTag();
        reader.endSequence();
    }
}
