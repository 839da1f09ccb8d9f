package CalvoRio;

import java.util.Arrays;

/**
 * ByteQueue with the editing calls of a byte string: replace the contents, cut to a length, and
 * copy a part out. Unlike ByteQueue's, its appendRange takes an end index, not a length.
 */
class ByteBuilder extends ByteQueue {
    /** Appends the bytes of b from index from up to, not including, index to. */
    @Override
    public void appendRange(byte[] b, int from, int to) {
        append(b, from, to);
    }

    /** Replaces the contents with the bytes of b. */
    public void set(byte[] b) {
        clear();
        append(b);
    }

    /** Replaces the contents with count bytes of b from start. */
    public void setRange(byte[] b, int start, int count) {
        clear();
        append(b, start, start + count);
    }

    /** The length bytes from start, as a new array. */
    public byte[] slice(int start, int length) {
        return Arrays.copyOfRange(getBuffer(), start, start + length);
    }

    /** The first count bytes, as a new array. */
    public byte[] copyPrefix(int count) {
        return slice(0, count);
    }

    public byte[] copy() {
        return toArray();
    }

    /** Keeps only the first length bytes. */
    public void truncate(int length) {
        removeRange(length, size());
    }

    /** Tells whether length bytes of a from aOffset equal those of b from bOffset. */
    public static boolean regionMatches(byte[] a, int aOffset, byte[] b, int bOffset, int length) {
        return Arrays.equals(a, aOffset, aOffset + length, b, bOffset, bOffset + length);
    }
}
