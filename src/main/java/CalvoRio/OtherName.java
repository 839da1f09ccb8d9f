/*
 * decode and encode walk the same nesting: the caller's tag, the type OID, then an explicit [0]
 * wrapping one element copied raw.
 */
package CalvoRio;

/**
 * GeneralName otherName: [0] { type-id OID, [0] EXPLICIT value }; the value is kept as DER.
 */
class OtherName {
    public String typeId = "";
    public byte[] value = ByteConstants.EMPTY_BYTES;

    public void decode(AsnReader rdr, int tag) {
        rdr.beginConstructed(tag);
        typeId = rdr.readOid();
        rdr.beginConstructed(0xa0);
        value = rdr.readRawElement();
        // Closes the explicit [0] before the outer tag, mirroring the order in which they were
        // opened.
        rdr.endConstructed();
        rdr.endConstructed();
    }

    public void encode(AsnWriter wtr, int tag) {
        wtr.beginConstructed(tag);
        wtr.writeOid(0x06, typeId);
        wtr.beginConstructed(0xa0);
        wtr.writeRaw(value);
        wtr.endConstructed();
        wtr.endConstructed();
    }
}
