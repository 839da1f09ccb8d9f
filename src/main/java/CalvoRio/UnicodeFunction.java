/*
 * Scalar formatter that returns, as decimal text, the code of the first character of its single
 * argument; getInfo supplies the formatter's description.
 */
package CalvoRio;

public class UnicodeFunction extends ScalarFormatterBase implements ScalarFormatter {
  @Override
  public String getInfo() {
    return "<rsb:info title='UNICODE(ncharacter_expression)' desc='Returns the integer value defined by the Unicode standard of the first character of the input expression.'><ns prefix=SqlString         name=http://www.rssbus.com/formatters/string /><input name='ncharacter_expression' desc='The Unicode character expression.' req=true/><output desc='The integer code as defined by the Unicode standard of the first character.' xs:type='int'/></rsb:info>";
  }

  @Override
  public String evaluate(String[] args) throws EvaluationException {
    // Any argument count other than one is an error.
    if (args.length != 1) {
      throw ExceptionFactory.create(StringUtil2.getTypeName(this),
          "You must set one parameter.");
    }

    // A null or empty argument gives "0".
    if (args[0] == null || args[0].isEmpty()) {
      return "0";
    } else {
      // Casting the char gives its UTF-16 code unit, so "A" gives 65; a character outside the
      // basic plane yields only its first surrogate.
      return (int) args[0].charAt(0) + "";
    }
  }
}
