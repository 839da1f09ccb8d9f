/*
 * Turns a byte source, either a ByteSource or a byte array, into an encoded byte array. It offers
 * unpadded and padded entry points, whose subclasses supply the encoding behind them. Each public
 * method wraps its source as an index-to-byte function, so subclasses handle a single input shape.
 * create picks the chunked or the unchunked subclass.
 */
package CalvoRio;

import java.io.IOException;
import java.util.function.Function;

public abstract class BaseEncoder
{
    /**
     * Indexed by the number of '=' bytes needed, from zero to three.
     */
    protected final static byte[][] PADDING = {
            new byte[0],
            new byte[]{'='},
            new byte[]{'=', '='},
            new byte[]{'=', '=', '='}
    };

    public abstract int paddedLength(int unpaddedSize);

    public byte[] encodeStream(ByteSource data, int size) throws IOException
    {
        return encodeWith(data::byteAt, size);
    }

    public byte[] encodeBytes(byte[] bytes, int size) throws IOException
    {
        return encodeWith(i -> bytes[i], size);
    }

    protected abstract byte[] encodeWith(Function<Integer, Byte> bytes, int size) throws IOException;

    public byte[] encodeStreamPadded(ByteSource data, int size) throws IOException
    {
        return encodeFunction(data::byteAt, size);
    }

    public byte[] encodeBytesPadded(byte[] bytes, int size) throws IOException
    {
        return encodeFunction(i -> bytes[i], size);
    }

    protected abstract byte[] encodeFunction(Function<Integer, Byte> bytes, int size) throws IOException;

    public abstract int blockSize();

    public static BaseEncoder create(boolean chunked)
    {
        if (chunked) return new ChunkedEncoder();
        return new UnchunkedEncoder();
    }
}
