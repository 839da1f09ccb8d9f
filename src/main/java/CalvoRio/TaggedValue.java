package CalvoRio;

import java.nio.charset.StandardCharsets;

/**
 * A text value written as one primitive element under the tag set, as a GeneralName alternative is.
 */
class TaggedValue {
    public String value = "";
    private int tag = 0x80;

    public void setTag(int tag) {
        this.tag = tag;
    }

    public byte[] encode() {
        BinaryWriter writer = new BinaryWriter();
        writer.writeTagged(tag, value.getBytes(StandardCharsets.UTF_8));
        return writer.toByteArray();
    }
}
