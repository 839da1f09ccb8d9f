package CalvoRio;

import java.util.Vector;

/**
 * Base of the DER nodes that are a SEQUENCE OF items: decoding reads the items made by createItem
 * one after another; encoding is the subclass's. Read by readAll, an instance is one extension
 * instead: its oid (extnID) and value (extnValue).
 */
abstract class SequenceBase extends NameMapper {
    public Vector<NameMapper> items = new Vector<NameMapper>();
    public String oid = "";
    public byte[] value = ByteConstants.EMPTY_BYTES;

    public abstract void encode(Asn1Writer w) throws ConfigException;

    protected abstract NameMapper createItem();

    @Override
    protected int transform(byte[] input, int offset) {
        items.clear();
        while (offset < contentsEnd) {
            NameMapper item = createItem();
            int next = item.decode(input, offset);
            if (!item.decoded) {
                throw new ConfigException(446, "Incomplete item in element with tag " + tag);
            }
            items.add(item);
            offset = next;
        }
        return decodeContents(input, offset);
    }

    /** Reads an Extensions SEQUENCE, one ExtensionList with oid and value per extension. */
    public static void readAll(BinaryReader reader, Vector<ExtensionList> list) {
        reader.beginSequence();
        while (reader.hasMore()) {
            ExtensionList extension = new ExtensionList();
            reader.beginSequence();
            extension.oid = reader.readOid();
            if (reader.peekTag() == 0x01) {
                reader.readBytes(); // critical
            }
            extension.value = reader.readOctets();
            reader.endSequence();
            list.add(extension);
        }
        reader.endSequence();
    }
}
