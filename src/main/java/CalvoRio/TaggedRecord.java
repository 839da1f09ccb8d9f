/*
 * Reads one ASN.1 element and stores it in exactly one field, chosen by its tag; the other fields
 * stay null. Tags 160 to 163 select the matching Tag0 to Tag3 element, and any other tag is
 * decoded as the untagged main part.
 */
package CalvoRio;

class TaggedRecord {
    public UntaggedElement mainPart = null;
    public Tag0Element typeA = null;
    public Tag1Element typeB = null;
    public Tag2Element typeC = null;
    public Tag3Element typeD = null;

    public void readFrom(AsnReader buf) {
        int tag = buf.readTag();

        if (tag == 160) {
            typeA = new Tag0Element();
            typeA.decode(buf, tag);
        } else if (tag == 161) {
            // The content is copied out and decoded by a separate reader, so only this element's
            // bytes are seen.
            byte[] content = buf.readContent();

            try {
                AsnReader buf2 = new AsnReader(content);
                typeB = new Tag1Element();
                typeB.decode(buf2, tag);
            } catch (Exception e) {
                throw new ConfigException(e);
            }
        } else if (tag == 162) {
            typeC = new Tag2Element();
            typeC.decode(buf, tag);
        } else if (tag == 163) {
            typeD = new Tag3Element();
            typeD.decode(buf, tag);
        } else {
            mainPart = new UntaggedElement();
            mainPart.decode(buf);
        }
    }
}
