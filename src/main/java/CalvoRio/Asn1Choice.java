/*
 * Decodes a choice among five alternatives by checking the next tag and filling at most one field
 * with a newly read element, leaving the others null.
 */
package CalvoRio;

class Asn1Choice {
    public SequenceField universal = null;
    public FirstTaggedField context1 = null;
    public SecondTaggedField context2 = null;
    public ThirdTaggedField context3 = null;
    public FourthTaggedField context4 = null;

    // Reads whichever alternative matches the next tag: SEQUENCE or context tags [1]..[4].
    public void parse(AsnReader reader) {
        // With no bytes left, every field stays null.
        if (!reader.hasMore()) {
            return;
        }
        // An unrecognised tag fills no field, so callers must check all five fields for null.
        int tagType = reader.peekTag();
        if (tagType == 48) {
            this.universal = new SequenceField();
            this.universal.read(reader);
        } else if (tagType == 161) {
            this.context1 = new FirstTaggedField();
            this.context1.read(reader, 161);
        } else if (tagType == 162) {
            this.context2 = new SecondTaggedField();
            this.context2.read(reader, 162);
        } else if (tagType == 163) {
            this.context3 = new ThirdTaggedField();
            this.context3.read(reader, 163);
        } else if (tagType == 164) {
            this.context4 = new FourthTaggedField();
            this.context4.read(reader, 164);
        }
    }
}
