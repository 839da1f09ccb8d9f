package CalvoRio;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * One X.500 attribute: SEQUENCE { type OID, value }. name is the OID when read (or a short name
 * such as CN when parsed from text), value the text of the value, code its whole DER element.
 */
class NameValue {
    public String name = "";
    public String value = "";
    public byte[] code = null;

    public void read(DataReader reader) {
        reader.beginSequence();
        name = reader.readOid();
        code = reader.readRawElement();
        BinaryReader inner = new BinaryReader(code);
        value = inner.readString();
        reader.endSequence();
    }

    /** Writes the OID for name (a short name is looked up) and the value as a UTF8String. */
    public void write(BinaryWriter writer) {
        writer.beginSequence();
        writer.writeOid(0x06, NameMapper.oidOf(name));
        if (code != null) {
            writer.writeRaw(code);
        } else {
            writer.writeTagged(0x0c, value.getBytes(StandardCharsets.UTF_8));
        }
        writer.endSequence();
    }

    public boolean equals(Object other) {
        if (!(other instanceof NameValue)) {
            return false;
        }
        NameValue b = (NameValue) other;
        return NameMapper.oidOf(name).equals(NameMapper.oidOf(b.name)) && value.equals(b.value);
    }

    public int hashCode() {
        return Arrays.hashCode(new Object[] {NameMapper.oidOf(name), value});
    }
}
