package CalvoRio;

/**
 * The TBSCertificate fields an OCSP CertID is made from: serial number, subject name and public key;
 * the others are passed over.
 */
class TbsCertificate {
    public final DerElement serialNumber = new DerElement();
    public final DerElement subject = new DerElement();
    public final PublicKeyInfo subjectPublicKeyInfo = new PublicKeyInfo();

    static class PublicKeyInfo {
        /** The subjectPublicKey BIT STRING. */
        public final DerElement publicKey = new DerElement();
    }

    public void decode(BinaryReader reader) {
        reader.beginSequence();
        if (reader.peekTag() == 0xa0) {
            reader.readRawElement(); // version
        }
        serialNumber.read(reader);
        reader.readRawElement(); // signature
        reader.readRawElement(); // issuer
        reader.readRawElement(); // validity
        subject.read(reader);
        reader.beginSequence();
        reader.readRawElement(); // algorithm
        subjectPublicKeyInfo.publicKey.read(reader);
        reader.endSequence();
        reader.endSequence();
    }
}
