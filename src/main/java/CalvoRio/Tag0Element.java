package CalvoRio;

/**
 * An element of a CHOICE kept as its contents octets, as CertificateChoices' extendedCertificate [0]
 * is; the other alternatives read the same way extend it.
 */
class Tag0Element {
    public byte[] contents = ByteConstants.EMPTY_BYTES;

    public void decode(AsnReader rdr, int tag) {
        if (rdr.peekTag() != tag) {
            throw new ProtocolException(446, "Expected tag " + tag + " but found " + rdr.peekTag());
        }
        contents = rdr.readBytes();
    }
}
