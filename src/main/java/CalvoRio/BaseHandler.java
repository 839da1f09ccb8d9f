package CalvoRio;

/**
 * An OBJECT IDENTIFIER node: oid is the dotted text of the contents once read, and what is written.
 */
class BaseHandler extends NameMapper {
    public String oid = "";

    public BaseHandler() {
        tag = 6;
    }

    @Override
    protected int transform(byte[] input, int offset) {
        int end = super.transform(input, offset);
        oid = new BinaryReader(element()).readOid();
        return end;
    }

    @Override
    public void writeParams(EncodingBuffer os) throws ConfigException {
        BinaryWriter writer = new BinaryWriter();
        writer.writeOid(tag, oid);
        os.write(writer.toByteArray());
    }
}
