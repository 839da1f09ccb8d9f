package CalvoRio;

/**
 * ByteQueue that can take its contents from another one or from the rest of an array; its
 * toByteArray copies without draining, so the bytes stay until clear.
 */
class ByteArrayBuilder extends ByteQueue {
    /** Replaces the contents with the bytes of data from offset to its end. */
    public void read(byte[] data, int offset) {
        clear();
        append(data, offset, data.length);
    }

    /** Replaces the contents with a copy of other's. */
    public void set(ByteArrayBuilder other) {
        clear();
        append(other.toArray());
    }

    @Override
    public byte[] toByteArray() {
        return toArray();
    }
}
