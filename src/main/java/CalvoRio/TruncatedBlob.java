/*
 * Wraps a JDBC Blob so reads stop at a cut-off. The constructor fixes the visible length once.
 * getBytes and both stream reads clamp their counts against it, and position searches the wrapped
 * blob but rejects matches that run past the cut-off. Every writing method throws, while free
 * passes through to the wrapped blob.
 */
package CalvoRio;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * A read-only view of the first length bytes of a blob.
 */
public class TruncatedBlob implements Blob {
    private final Blob blob;
    private final long length;

    public TruncatedBlob(Blob blob, int length) throws SQLException {
        this.blob = blob;
        // The cut-off is never longer than the wrapped blob, so a length of 100 over a 40-byte
        // blob gives 40.
        this.length = Math.min(length, blob.length());
    }

    @Override
    public long length() {
        return length;
    }

    @Override
    public byte[] getBytes(long pos, int count) throws SQLException {
        // Clamps the count to the bytes left before the cut-off: with length 10, pos 8 and count 5
        // it asks for 3, and a pos past the cut-off asks for 0.
        return blob.getBytes(pos, (int) Math.max(0, Math.min(count, length - pos + 1)));
    }

    @Override
    public InputStream getBinaryStream() throws SQLException {
        return getBinaryStream(1, length);
    }

    @Override
    public InputStream getBinaryStream(long pos, long count) throws SQLException {
        return blob.getBinaryStream(pos, Math.max(0, Math.min(count, length - pos + 1)));
    }

    @Override
    public long position(byte[] pattern, long start) throws SQLException {
        long found = blob.position(pattern, start);
        // A match counts only if its last byte lies within the cut-off: with length 10, a 3-byte
        // pattern found at 9 ends at 11 and gives -1.
        return found != -1 && found + pattern.length - 1 <= length ? found : -1;
    }

    @Override
    public long position(Blob pattern, long start) throws SQLException {
        return position(pattern.getBytes(1, (int) pattern.length()), start);
    }

    @Override
    public int setBytes(long pos, byte[] bytes) throws SQLException {
        throw new SQLFeatureNotSupportedException("A truncated blob is read-only.");
    }

    @Override
    public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException {
        throw new SQLFeatureNotSupportedException("A truncated blob is read-only.");
    }

    @Override
    public OutputStream setBinaryStream(long pos) throws SQLException {
        throw new SQLFeatureNotSupportedException("A truncated blob is read-only.");
    }

    @Override
    public void truncate(long len) throws SQLException {
        throw new SQLFeatureNotSupportedException("A truncated blob is read-only.");
    }

    @Override
    public void free() throws SQLException {
        blob.free();
    }
}
