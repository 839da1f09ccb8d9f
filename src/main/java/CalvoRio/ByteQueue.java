package CalvoRio;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Growable array of bytes: bytes are appended at the end, read by index, and a range can be
 * removed from the front or the middle. getBuffer gives the backing array itself, of which the
 * first size() bytes are used. As a ByteSink it collects what is written, and toByteArray drains
 * it.
 */
class ByteQueue implements ByteSink {
    private byte[] data;
    private int count;

    public ByteQueue() {
        this(64);
    }

    public ByteQueue(int capacity) {
        data = new byte[Math.max(capacity, 16)];
    }

    private void ensure(int extra) {
        if (count + extra > data.length) {
            data = Arrays.copyOf(data, Math.max(data.length * 2, count + extra));
        }
    }

    public void appendByte(byte b) {
        ensure(1);
        data[count++] = b;
    }

    private void add(byte[] b, int offset, int length) {
        ensure(length);
        System.arraycopy(b, offset, data, count, length);
        count += length;
    }

    /** Appends length bytes of b from offset. */
    public void appendRange(byte[] b, int offset, int length) {
        add(b, offset, length);
    }

    /** Appends the bytes of b from index from up to, not including, index to. */
    public void append(byte[] b, int from, int to) {
        add(b, from, to - from);
    }

    public void append(byte[] b) {
        add(b, 0, b.length);
    }

    public void appendBytes(byte[] b) {
        append(b);
    }

    /** Appends the UTF-8 bytes of s. */
    public void append(String s) {
        append(s.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void write(byte[] b, int offset, int length) {
        add(b, offset, length);
    }

    public byte byteAt(int index) {
        if (index < 0 || index >= count) {
            throw new IndexOutOfBoundsException(index);
        }
        return data[index];
    }

    /** Removes the bytes from index from up to, not including, index to. */
    public void removeRange(int from, int to) {
        if (from < 0 || to > count || from > to) {
            throw new IndexOutOfBoundsException(from);
        }
        System.arraycopy(data, to, data, from, count - to);
        count -= to - from;
    }

    public void clear() {
        count = 0;
    }

    public int size() {
        return count;
    }

    public int length() {
        return count;
    }

    public byte[] getBuffer() {
        return data;
    }

    public byte[] toArray() {
        return Arrays.copyOf(data, count);
    }

    /** The bytes held, which are then removed, so the next call gives only what came after. */
    public byte[] toByteArray() {
        byte[] result = toArray();
        clear();
        return result;
    }

    /** Tells whether a ends with the bytes of b. */
    public static boolean endsWith(byte[] a, byte[] b) {
        if (a.length < b.length) {
            return false;
        }
        return Arrays.equals(a, a.length - b.length, a.length, b, 0, b.length);
    }
}
