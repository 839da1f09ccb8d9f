/*
 * Reads and writes an EDI party name as a constructed element under the caller's tag. The element
 * holds an optional [0] name assigner and a required [1] party name, each inside its own explicit
 * wrapper. Decode and encode mirror each other, and the two fields carry the values between them.
 */
package CalvoRio;

import java.nio.charset.StandardCharsets;

/**
 * GeneralName ediPartyName: { nameAssigner [0] OPTIONAL, partyName [1] }, both explicit
 * directory strings; nameAssigner stays null when absent.
 */
class EdiPartyName {
    public String nameAssigner = null;
    public String partyName = "";

    public void decode(AsnReader rdr, int tag) {
        rdr.beginConstructed(tag);
        // Only a [0] tag next marks a name assigner; otherwise nameAssigner keeps what it held,
        // which is null at first.
        if (rdr.peekTag() == 0xa0) {
            rdr.beginConstructed(0xa0);
            nameAssigner = rdr.readString();
            rdr.endConstructed();
        }
        rdr.beginConstructed(0xa1);
        partyName = rdr.readString();
        rdr.endConstructed();
        rdr.endConstructed();
    }

    public void encode(AsnWriter wtr, int tag) {
        wtr.beginConstructed(tag);
        if (nameAssigner != null) {
            wtr.beginConstructed(0xa0);
            // Both names are always written as UTF8String (0x0c).
            wtr.writeTagged(0x0c, nameAssigner.getBytes(StandardCharsets.UTF_8));
            wtr.endConstructed();
        }
        wtr.beginConstructed(0xa1);
        wtr.writeTagged(0x0c, partyName.getBytes(StandardCharsets.UTF_8));
        wtr.endConstructed();
        wtr.endConstructed();
    }
}
