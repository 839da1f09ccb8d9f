package CalvoRio;

/**
 * A Certificate: its DER as read, and the TBSCertificate fields an OCSP CertID is made from.
 */
class UntaggedElement {
    public byte[] encoded = ByteConstants.EMPTY_BYTES;
    public final TbsCertificate tbsCertificate = new TbsCertificate();

    public void decode(AsnReader rdr) {
        encoded = rdr.readRawElement();
        AsnReader cert = new AsnReader(encoded);
        cert.beginSequence();
        tbsCertificate.decode(cert);
        cert.endSequence();
    }
}
