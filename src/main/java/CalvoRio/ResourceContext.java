package CalvoRio;

/**
 * The context script paths and documents are resolved in; ParseContext is the one there is.
 */
public interface ResourceContext
{
}
