package CalvoRio;

/**
 * An OperationRequest seen for the environment of the script that made it; OperationContext
 * implements it.
 */
public interface ScriptRequest extends OperationRequest
{
  ScriptEnvironment getEnvironment();
}
