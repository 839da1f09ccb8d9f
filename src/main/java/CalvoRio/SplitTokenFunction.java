/*
 * Formatter that splits an attribute value on a delimiter and returns one token, with
 * getDescription giving its help text.
 */
package CalvoRio;

public class SplitTokenFunction extends FormatterBase implements FunctionSpec {
  
  @Override
  public String getDescription() {
    return "<rsb:info title='[rss:attr | " + StringUtil.nameOf(this) + "(delimiter, integer_index)]' desc='Splits the string represented by the attribute value into tokens delimited by the first parameter and returns the token at the index specified by the second parameter; counts from the left.'>" + 
      "<ns prefix=String         name=http://www.vendor.example/formatters/string />" + 
      "<input name='delimiter' desc='The string used as a separator for splitting the string into tokens.' required='true' />" + 
      "<input name='index' desc='The index of the token requested where the first token is at index 1.' required='true' />" + 
      "<output desc='The requested token.'/>" + 
      "</rsb:info>";
  }
  
  @Override
  public String apply(String attrValue, String[] params) throws EvaluationException {
    if (params.length < 2) {
      throw new EvaluationException(StringUtil.nameOf(this), "You must set two parameters.");
    }
    
    int index = StringUtil.toInt(params[1], 1);
    // An index of 0 or an empty value returns an empty string before any splitting.
    if ((index == 0) || (StringUtil.isNullOrEmpty(attrValue))) {
    	return "";
    }
    // An empty delimiter falls back to a single space.
    String[] tokens = StringUtil.split(attrValue, false, StringUtil.isNullOrEmpty(params[0]) ? " " : params[0]);
    
    int tokenCount = tokens.length;
    // Positive indexes count from 1 on the left, negative ones from -1 on the right: for "a,b,c",
    // 2 gives b, -1 gives c, and 4 or -4 gives an empty string.
    if ((index >= 1) && (index <= tokenCount)) {
      index--;
    } else if ((index < 0) && (tokenCount + index >= 0)) {
      index = tokenCount + index;
    } else {
      return "";
    }
    return tokens[index];
  }
}
