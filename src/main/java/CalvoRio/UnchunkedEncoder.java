package CalvoRio;

import java.util.Base64;
import java.util.function.Function;

/**
 * Base64 in one unbroken line. The unpadded form leaves out the closing '=' bytes; the padded
 * form adds the PADDING entry for the length of the last group.
 */
public class UnchunkedEncoder extends BaseEncoder
{
    private final Base64.Encoder encoder;

    public UnchunkedEncoder()
    {
        this(Base64.getEncoder());
    }

    protected UnchunkedEncoder(Base64.Encoder encoder)
    {
        this.encoder = encoder.withoutPadding();
    }

    /** Four characters for each group of three bytes, a short last group counted whole. */
    @Override
    public int paddedLength(int unpaddedSize)
    {
        return (unpaddedSize + 2) / 3 * 4;
    }

    /** The number of bytes in each encoded group. */
    @Override
    public int blockSize()
    {
        return 3;
    }

    @Override
    protected byte[] encodeWith(Function<Integer, Byte> bytes, int size)
    {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++)
            data[i] = bytes.apply(i);
        return encoder.encode(data);
    }

    @Override
    protected byte[] encodeFunction(Function<Integer, Byte> bytes, int size)
    {
        return ByteUtils.concat(encodeWith(bytes, size), PADDING[(3 - size % 3) % 3]);
    }
}
