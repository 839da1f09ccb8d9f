/*
 * Writes and reads a packet built from a header, an optional kind-specific section, a body and a
 * trailer. The header's kind picks the middle section: 0 uses regularPacket, 2 uses longPacket,
 * and any other kind has none. serialize and deserialize go through the sections in the same
 * order.
 */
package CalvoRio;

class PacketSerializer extends NameMapper {
    HeaderSection header;
    KindZeroSection regularPacket;
    KindTwoSection longPacket;
    BodySection body;
    TrailerSection trailer;

    public PacketSerializer() {
        this.header = new HeaderSection();
        this.regularPacket = new KindZeroSection();
        this.longPacket = new KindTwoSection();
        this.body = new BodySection();
        this.trailer = new TrailerSection();
        this.packetType = 0x30;
    }

    @Override
    public void serialize(EncodingBuffer sb) throws ConfigException {
        EncodingBuffer packetBuf = new EncodingBuffer();
        header.writeTo(packetBuf);
        if (header.kind == 0) {
            regularPacket.writeTo(packetBuf);
        } else if (header.kind == 2) {
            longPacket.writeTo(packetBuf);
        }
        body.writeTo(packetBuf);
        trailer.writeTo(packetBuf);
        // writeHeader is applied only once every section is in packetBuf, and the whole buffer is
        // then copied into sb.
        packetBuf.writeHeader(this.packetType);
        sb.writeBytes(packetBuf.toByteArray());
    }

    @Override
    protected int deserialize(byte[] buffer, int offset) {
        int index = offset;
        index = header.readFrom(buffer, index);
        // Each section reports whether it was present; reading stops at the first absent one and
        // returns the offset reached, and finishRead runs only when all sections were read.
        if (!header.present) return index;

        if (header.kind == 0) {
            index = regularPacket.readFrom(buffer, index);
            if (!regularPacket.present) return index;
        } else if (header.kind == 2) {
            index = longPacket.readFrom(buffer, index);
            if (!longPacket.present) return index;
        }

        index = body.readFrom(buffer, index);
        if (!body.present) return index;
        index = trailer.readFrom(buffer, index);
        if (!trailer.present) return index;

        return finishRead(buffer, index);
    }
}
