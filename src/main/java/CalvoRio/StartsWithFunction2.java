/*
 * A STARTSWITH script function that checks its argument count and delegates the test to a shared
 * StartsWithFunction instance.
 */
package CalvoRio;

public class StartsWithFunction2 extends ScriptFormatter implements AggregateFunction {
  private static final StartsWithFunction startsWith = new StartsWithFunction();

  @Override
  public String getDescription() {
    // The metadata text names the two required inputs and an int output of 1 or 0.
    return "<rsb:info title='STARTSWITH(character_expression, character_prefix)' desc='Returns 1 if character_expression starts with character_prefix; otherwise, 0.'><ns prefix=SqlString         name=http://www.vendor.example/formatters/string /><input name='character_expression' desc='The character expression.' req='true'/><input name='character_prefix' desc='The character prefix to search for.' req='true'/><output desc='Returns 1 if character_expression starts with character_prefix; otherwise, 0.' xs:type='int'/></rsb:info>";
  }

  @Override
  public String invoke(String[] params) throws EvaluationException {
    // Anything other than exactly two parameters fails before any evaluation.
    if (params.length != 2)
      throw ExceptionFactory.create(StringUtil2.nameOf(this), "Two parameters are required.", new Object[0]); 
    // Passes the prefix followed by "1" and "0", which matches the 1-or-0 result the description
    // promises.
    return startsWith.evaluate(params[0], new String[] { params[1], "1", "0" });
  }
}
