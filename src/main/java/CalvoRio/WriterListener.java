package CalvoRio;

/**
 * WriterCallback as its listeners name it: every member is inherited from it.
 */
public interface WriterListener extends WriterCallback
{
}
