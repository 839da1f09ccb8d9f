package CalvoRio;

/**
 * What a QUIC packet needs to know of the datagram around it: the length a written packet is
 * padded to (0 for none) and the bytes a read packet may take.
 */
class PacketContext {
    private final int writeLength;
    private final int readLength;

    public PacketContext(int writeLength, int readLength) {
        this.writeLength = writeLength;
        this.readLength = readLength;
    }

    public int getWriteLength() {
        return writeLength;
    }

    public int getReadLength() {
        return readLength;
    }
}
