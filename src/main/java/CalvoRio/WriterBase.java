package CalvoRio;

/**
 * Marker interface with no members, the root of the writer interfaces such as StreamWriter.
 */
public interface WriterBase
{
}
