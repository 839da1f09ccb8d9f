package CalvoRio;

/**
 * A CMS EncryptedData node: version and encryptedContentInfo; what follows is skipped.
 */
class EncryptedData extends NameMapper {
    public final Asn1Integer version = new Asn1Integer();
    public final EncryptedContentInfo encryptedContentInfo = new EncryptedContentInfo();

    public EncryptedData() {
        tag = 0x30;
    }

    @Override
    protected int readContent(byte[] input, int offset) {
        return readParts(input, offset, version, encryptedContentInfo);
    }
}
