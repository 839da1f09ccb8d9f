package CalvoRio;

/**
 * CertificateChoices v1AttrCert [1], read from a reader over its contents only: the elements of the
 * attribute certificate, kept as they are.
 */
class Tag1Element {
    public byte[] contents = ByteConstants.EMPTY_BYTES;

    public void decode(AsnReader rdr, int tag) {
        ByteQueue elements = new ByteQueue();
        while (rdr.hasMore()) {
            elements.append(rdr.readRawElement());
        }
        contents = elements.toByteArray();
    }
}
