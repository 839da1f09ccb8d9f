package CalvoRio;

/**
 * The OperationContext as a connection test (UriConnectionBehavior) reads it: the objects it is
 * given, such as "connection".
 */
public interface ExecutionContext
{
  Object getAttribute(String name);
}
