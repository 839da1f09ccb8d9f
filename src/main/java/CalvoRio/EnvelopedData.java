package CalvoRio;

/**
 * A CMS EnvelopedData node: version, recipientInfos and encryptedContentInfo (an originatorInfo
 * is not read; what follows the encrypted content is skipped). It is read as its bytes arrive;
 * recipientInfos is handed out (until then it is an empty, incomplete set) only once the content
 * type and algorithm that follow it have been read too, since a reader may stop at a complete
 * recipientInfos (EnvelopedMessageDecoder) and then needs them.
 */
class EnvelopedData extends NameMapper {
    public final Asn1Integer version = new Asn1Integer();
    public RecipientInfos recipientInfos = new RecipientInfos();
    public final EncryptedContentInfo encryptedContentInfo = new EncryptedContentInfo();
    private final RecipientInfos infosRead = new RecipientInfos();

    public EnvelopedData() {
        tag = 0x30;
    }

    @Override
    protected int readContent(byte[] input, int offset) {
        int end = readParts(input, offset, version, infosRead, encryptedContentInfo);
        if (encryptedContentInfo.contentEncryptionAlgorithm.complete) {
            recipientInfos = infosRead;
        }
        return end;
    }
}
