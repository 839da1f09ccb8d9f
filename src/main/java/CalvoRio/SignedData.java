package CalvoRio;

import java.util.Vector;

/**
 * A CMS SignedData read from a BinaryReader: version, the digest algorithm OIDs, the encapsulated
 * content type and content (null when detached), and the certificates and signer infos, each kept
 * as its DER.
 */
class SignedData {
    public int version;
    public Vector<String> digestAlgorithms = new Vector<String>();
    public String contentType = "";
    public byte[] content = null;
    public Vector<byte[]> certificates = new Vector<byte[]>();
    public Vector<byte[]> signerInfos = new Vector<byte[]>();

    public void parse(BinaryReader reader) {
        reader.beginSequence();
        version = reader.readInteger();
        reader.readListStart();
        while (reader.hasMore()) {
            reader.beginSequence();
            digestAlgorithms.add(reader.readOid());
            reader.endSequence();
        }
        reader.readListEnd();
        reader.beginSequence();
        contentType = reader.readOid();
        if (reader.hasMore()) {
            reader.beginTag(0xa0);
            content = reader.readOctetString();
            reader.endTag();
        }
        reader.endSequence();
        if (reader.peekTag() == 0xa0) {
            reader.beginTag(0xa0);
            while (reader.hasMore()) {
                certificates.add(reader.readRawElement());
            }
            reader.endTag();
        }
        if (reader.peekTag() == 0xa1) {
            reader.readRawElement();
        }
        reader.readListStart();
        while (reader.hasMore()) {
            signerInfos.add(reader.readRawElement());
        }
        reader.readListEnd();
        reader.endSequence();
    }
}
