package CalvoRio;

/**
 * The status of one certificate in an OCSP response: certStatus 0 is good, 1 revoked (at
 * revocationTime) and 2 unknown; nextUpdate stays null when absent.
 */
class SingleResponse {
    public final CertId certId = new CertId();
    public int certStatus = 0;
    public String revocationTime = null;
    public String thisUpdate = "";
    public String nextUpdate = null;

    public void readFrom(BinaryReader reader) {
        reader.beginSequence();
        certId.decode(reader);
        int status = reader.peekTag();
        certStatus = status & 0x1f;
        if (status == 0xa1) {
            reader.enterTag(status);
            revocationTime = reader.readTime();
            reader.exitTag();
        } else {
            reader.readBytes();
        }
        thisUpdate = reader.readTime();
        if (reader.peekTag() == 0xa0) {
            reader.enterTag(0xa0);
            nextUpdate = reader.readTime();
            reader.exitTag();
        }
        reader.endSequence();
    }
}
