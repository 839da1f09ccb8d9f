package CalvoRio;

/**
 * A parsed script: its root keyword, and running it against a parse context.
 */
public interface ScriptSource
{
  RootScript getRootScript();

  void execute(ParseContext parseContext) throws EvaluationException;
}
