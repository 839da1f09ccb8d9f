/*
 * Decodes and encodes one X.509 extension: transform fills the three holder fields from the
 * element's contents, and encode reads them back to write a SEQUENCE into the given writer.
 */
package CalvoRio;

import java.util.Arrays;

/**
 * One X.509 extension node: extnID, critical (written only when true, its DER default being false)
 * and extnValue.
 */
class Extension extends NameMapper {
    public final ObjectId extnId = new ObjectId();
    public final Flag critical = new Flag();
    public final Octets extnValue = new Octets();

    static class ObjectId {
        public String value = "";
    }

    static class Flag {
        public boolean value;
    }

    static class Octets {
        public byte[] value = ByteConstants.EMPTY_BYTES;
    }

    public Extension() {
        tag = 0x30;
    }

    @Override
    protected int transform(byte[] input, int offset) {
        BinaryReader reader = new BinaryReader(Arrays.copyOfRange(input, offset, contentsEnd));
        extnId.value = reader.readOid();
        // The boolean is read only when the next tag is 0x01, and any nonzero first byte counts as
        // true; with no such tag, critical is false.
        critical.value = reader.peekTag() == 0x01 && reader.readBytes()[0] != 0;
        extnValue.value = reader.readOctets();
        return decodeContents(input, contentsEnd);
    }

    public void encode(Asn1Writer w) {
        BinaryWriter body = new BinaryWriter();
        body.beginSequence();
        body.writeOid(extnId.value);
        if (critical.value) {
            // Critical is written as the DER TRUE byte 0xff.
            body.writeTagged(0x01, new byte[] {(byte) 0xff});
        }
        body.writeTagged(0x04, extnValue.value);
        body.endSequence();
        w.write(body.toByteArray());
    }
}
