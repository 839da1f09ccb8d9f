package CalvoRio;

/**
 * An Extensions SEQUENCE built one Extension at a time and encoded on its own.
 */
class Extensions extends ExtensionList {
    public void add(Extension extension) {
        items.add(extension);
    }

    public byte[] encode() {
        Asn1Writer writer = new Asn1Writer();
        encode(writer);
        return writer.toByteArray();
    }
}
