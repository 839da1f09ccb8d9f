package CalvoRio;

/**
 * A certificate given as DER, held as the certificate alternative of a CertificateChoices.
 */
class CertificateData {
    public final Choice certificate = new Choice();

    static class Choice {
        public final UntaggedElement body = new UntaggedElement();
    }

    public CertificateData(byte[] der) {
        certificate.body.decode(new AsnReader(der));
    }
}
