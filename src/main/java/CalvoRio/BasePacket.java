package CalvoRio;

/**
 * A QUIC long-header packet (RFC 9000 17.2), without header protection or packet encryption.
 * The header is the first byte (kind, the long-header form and type bits, with getFlags below
 * them, whose two low bits are the packet number length less one), the version, and the
 * destination and source connection ids each after a length byte. The body is the Length
 * varint, the packet number and the payload. A subclass writes its own fields between the two.
 */
abstract class BasePacket {
    protected int kind;
    protected int size;
    protected long packetNumber;
    protected long version;
    protected byte[] destinationConnectionId = ByteConstants.DEFAULT_BYTES;
    protected byte[] sourceConnectionId = ByteConstants.DEFAULT_BYTES;
    protected byte[] payload = ByteConstants.DEFAULT_BYTES;

    /**
     * Sets the version the header carries: the first commit's name for it (InitialPacket passes
     * its version here).
     */
    public void setPacketNumber(long version) {
        this.version = version;
    }

    public abstract int getFlags();

    public abstract void write(PacketBuffer packetData, PacketContext ctx);

    public abstract void read(PacketBuffer packetData, PacketContext ctx);

    protected void writeHeader(PacketBuffer w) {
        w.writeByte(kind | getFlags());
        w.writeInt((int) version);
        w.writeByte(destinationConnectionId.length);
        w.writeBytes(destinationConnectionId);
        w.writeByte(sourceConnectionId.length);
        w.writeBytes(sourceConnectionId);
    }

    protected void readHeader(PacketBuffer r) {
        kind = r.readByte() & 0xF0;
        version = r.readInt() & 0xFFFFFFFFL;
        destinationConnectionId = r.readBytes(r.readByte());
        sourceConnectionId = r.readBytes(r.readByte());
    }

    /**
     * Writes the body; when length is above 0 the payload is padded with zero bytes (PADDING
     * frames) so that the packet from begin takes length bytes.
     */
    protected void writeBody(PacketBuffer w, int begin, int length) {
        int numberLength = (getFlags() & 3) + 1;
        int bodyLength = numberLength + payload.length;
        int used = w.getPosition() - begin + lengthOfVarInt(bodyLength) + bodyLength;
        if (length > used) {
            bodyLength += length - used;
            used = w.getPosition() - begin + lengthOfVarInt(bodyLength) + bodyLength;
            bodyLength -= used - length;
        }
        // Where the Length falls back to one byte one short of the target, it takes the two-byte
        // form (RFC 9000 16: a varint need not be minimal), so the packet takes exactly length bytes.
        if (w.getPosition() - begin + lengthOfVarInt(bodyLength) + bodyLength < length)
            w.writeShort(0x4000 | bodyLength);
        else
            w.writeVarInt(bodyLength);
        for (int i = numberLength - 1; i >= 0; i--) {
            w.writeByte((int) (packetNumber >>> (8 * i)));
        }
        w.writeBytes(payload);
        for (int i = numberLength + payload.length; i < bodyLength; i++) {
            w.writeByte(0);
        }
    }

    /**
     * Reads the body; its Length must fit in the length bytes the packet may take from begin.
     */
    protected void readBody(PacketBuffer r, int begin, int length) {
        int bodyLength = (int) r.readLength();
        if (length > 0 && r.getPosition() - begin + bodyLength > length) {
            throw new ProtocolException("The packet length " + bodyLength + " runs past the datagram.");
        }
        int numberLength = (getFlags() & 3) + 1;
        packetNumber = 0;
        for (int i = 0; i < numberLength; i++) {
            packetNumber = packetNumber << 8 | r.readByte();
        }
        payload = r.readBytes(bodyLength - numberLength);
    }

    private static int lengthOfVarInt(long v) {
        return v < 64 ? 1 : v < 16384 ? 2 : v < (1L << 30) ? 4 : 8;
    }

    protected void appendHeader(StringBuilder sb) {
        sb.append("Version(" + Long.toHexString(version) + "), DCID(" + HexUtils.encode(destinationConnectionId)
            + "), SCID(" + HexUtils.encode(sourceConnectionId) + ")");
    }

    protected void appendFooter(StringBuilder sb) {
        sb.append(", Payload(" + payload.length + " bytes)");
    }
}
