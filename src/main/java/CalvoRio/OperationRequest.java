package CalvoRio;

/**
 * The members of OperationContext that operations taking an OperationRequest call; the
 * OperationContext is the one request there is.
 */
public interface OperationRequest
{
  String getInput(String name) throws EvaluationException;

  void setPrefix(String prefix);

  void setOutput(String name, String value) throws EvaluationException;

  void pushItem(String name, String value) throws EvaluationException;
}
