/*
 * Reads one tag from a BinaryReader and parses what follows into exactly one of raw, constructed
 * or primitive, chosen by the tag value.
 */
package CalvoRio;

class AsnTaggedField {
    public AsnPrimitive primitive = null;
    public byte[] raw = null;
    public AsnConstructed constructed = null;

    public void parse(BinaryReader br) {
        int tag = br.readTag();

        if (tag == 0x80) {
            raw = br.readOctets();
        } else if (tag == 0xa1) {
            constructed = new AsnConstructed();
            constructed.parse(br, tag);
        } else {
            primitive = new AsnPrimitive();
            primitive.parse(br);
        }
    }
}
