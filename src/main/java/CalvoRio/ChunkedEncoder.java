package CalvoRio;

import java.util.Base64;

/**
 * Base64 broken into MIME lines of at most 76 characters, separated by CR LF.
 */
public class ChunkedEncoder extends UnchunkedEncoder
{
    public ChunkedEncoder()
    {
        super(Base64.getMimeEncoder());
    }

    /** The unbroken length plus a CR LF between each two full lines. */
    @Override
    public int paddedLength(int unpaddedSize)
    {
        int length = super.paddedLength(unpaddedSize);
        return length + (length > 0 ? (length - 1) / 76 * 2 : 0);
    }
}
