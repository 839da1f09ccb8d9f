package CalvoRio;

/**
 * An operation a script runs with <api:call op="name">, registered in ModuleRegistry. Its
 * description is the <rsb:info> block of its inputs and outputs (getInfo, or getDescription as
 * some operations name it); it runs on an OperationContext, which some operations take as an
 * OperationRequest. An operation overrides one execute.
 */
public interface ScriptOperation
{
  default String getInfo()
  {
    return getDescription();
  }

  /** None, for an operation that describes itself under neither name. */
  default String getDescription()
  {
    return null;
  }

  default void execute(OperationContext request) throws EvaluationException
  {
    execute((OperationRequest)request);
  }

  default void execute(OperationRequest request) throws EvaluationException
  {
    execute((OperationContext)request);
  }
}
