/*
 * Pair of lifecycle calls; only close() declares EvaluationException.
 */
package CalvoRio;

public interface StepHandler
{
  void open();
  
  void close()
    throws EvaluationException;
}
