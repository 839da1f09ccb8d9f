package CalvoRio;

/**
 * A CMS EncryptedContentInfo: the content type and the content encryption algorithm; the encrypted
 * content after them is skipped.
 */
class EncryptedContentInfo extends NameMapper {
    public final BaseHandler contentType = new BaseHandler();
    public final SignatureAlgorithmStream contentEncryptionAlgorithm = new SignatureAlgorithmStream();

    public EncryptedContentInfo() {
        tag = 0x30;
    }

    @Override
    protected int readContent(byte[] input, int offset) {
        return readParts(input, offset, contentType, contentEncryptionAlgorithm);
    }
}
