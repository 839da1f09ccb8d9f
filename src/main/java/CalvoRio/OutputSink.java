package CalvoRio;

/**
 * Destination of encoded bytes (CharsetStreamEncoder writes into one); the same single write as
 * ByteWriter2.
 */
public interface OutputSink extends ByteWriter2
{
}
