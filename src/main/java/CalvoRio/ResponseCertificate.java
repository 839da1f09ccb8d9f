package CalvoRio;

/**
 * A certificate sent in an OCSP response, as its responder is looked for: the subject name and the
 * subject public key (the BIT STRING's bits); it is written back as it was read.
 */
class ResponseCertificate {
    public byte[] encoded = ByteConstants.EMPTY_BYTES;
    public final Tbs tbsCertificate = new Tbs();

    static class Tbs {
        public final NameValueList subject = new NameValueList();
        public final KeyInfo subjectPublicKeyInfo = new KeyInfo();
    }

    static class KeyInfo {
        public byte[] publicKey = ByteConstants.EMPTY_BYTES;
    }

    public void decode(BinaryReader reader) {
        UntaggedElement certificate = new UntaggedElement();
        certificate.decode(new AsnReader(reader.readRawElement()));
        encoded = certificate.encoded;
        TbsCertificate tbs = certificate.tbsCertificate;
        tbsCertificate.subject.read(new BinaryReader(tbs.subject.encoded));
        tbsCertificate.subjectPublicKeyInfo.publicKey =
            new EncodingBuffer(tbs.subjectPublicKeyInfo.publicKey.encode()).readBitString();
    }

    public void encode(BinaryWriter writer) {
        writer.writeRaw(encoded);
    }
}
