/*
 * Packet carrying a byte token between the header and body written by BasePacket. write and read
 * both note the start position, handle the header, token and body in that order, and store the
 * number of bytes covered in size.
 */
package CalvoRio;

class InitialPacket extends BasePacket {
    private byte[] token;

    public void setToken(byte[] token) { this.token = token; }

    public InitialPacket(long _packetNumber) {
        // The kind depends only on the packet number passed in; the token starts as
        // ByteConstants.DEFAULT_BYTES until setToken or read replaces it.
        kind = _packetNumber == 1798521807L ? 208 : 192;
        token = ByteConstants.DEFAULT_BYTES;
        setPacketNumber(_packetNumber);
    }

    @Override
    public int getFlags() {
        return 0;
    }

    @Override
    public void write(PacketBuffer packetData, PacketContext ctx) {
        int begin = packetData.getPosition();
        writeHeader(packetData);

        packetData.writeVarInt(token.length);
        packetData.writeBytes(token);

        writeBody(packetData, begin, ctx.getWriteLength());
        size = packetData.getPosition() - begin;
    }

    @Override
    public void read(PacketBuffer packetData, PacketContext ctx) {
        int begin = packetData.getPosition();
        readHeader(packetData);

        token = packetData.readBytes((int) packetData.readLength());

        readBody(packetData, begin, ctx.getReadLength());
        size = packetData.getPosition() - begin;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[INITIAL    ] ");
        appendHeader(sb);

        sb.append(", Token(" + HexUtils.encode(token) + ")");

        sb.append(", PkNum(" + packetNumber + ")");

        appendFooter(sb);
        return sb.toString();
    }
}
