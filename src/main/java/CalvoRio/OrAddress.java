package CalvoRio;

/**
 * GeneralName x400Address; its ORAddress contents are kept as they are read.
 */
class OrAddress {
    public byte[] contents = ByteConstants.EMPTY_BYTES;

    public void decode(AsnReader rdr, int tag) {
        if (rdr.peekTag() != tag) {
            throw new ProtocolException(446, "Expected tag " + tag + " but found " + rdr.peekTag());
        }
        contents = rdr.readBytes();
    }

    public void encode(AsnWriter wtr, int tag) {
        wtr.writeTagged(tag, contents);
    }
}
