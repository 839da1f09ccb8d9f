package CalvoRio;

import java.util.Vector;

/**
 * The V2Form of an attribute certificate issuer: issuerName GeneralNames, baseCertificateID [0] and
 * objectDigestInfo [1], all optional; the tagged two are kept as their contents octets.
 */
class TaggedEntry {
    public Vector<GeneralName> issuerName = null;
    public byte[] baseCertificateId = null;
    public byte[] objectDigestInfo = null;

    public void read(AsnReader reader, int tag) {
        reader.beginConstructed(tag);
        if (reader.peekTag() == 0x30) {
            issuerName = new Vector<GeneralName>();
            GeneralName.decodeSequence(reader, issuerName);
        }
        if (reader.peekTag() == 0xa0) {
            baseCertificateId = reader.readBytes();
        }
        if (reader.peekTag() == 0xa1) {
            objectDigestInfo = reader.readBytes();
        }
        reader.endConstructed();
    }
}
