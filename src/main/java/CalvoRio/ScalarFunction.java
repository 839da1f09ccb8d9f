/*
 * Contract for a named function that is applied against an execution context.
 */
package CalvoRio;

public interface ScalarFunction {
  String getName();

  void apply(ExecutionContext context) throws EvaluationException;
}
