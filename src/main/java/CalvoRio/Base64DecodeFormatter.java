/*
 * A formatter that returns the base 64 decoding of the attribute value, with getInfo supplying its
 * descriptor markup. A null or empty value yields an empty string without any decoding.
 */
package CalvoRio;

public class Base64DecodeFormatter extends ScalarFunctionBase implements AggregateFunction {
  @Override
  public String getInfo() {
    return "<rsb:info title = '"
        + "[rss:attr | base64decode()]"
        + "' desc='Converts the attribute value to a base 64 decoded string.'>"
        + "<ns prefix=String         name=http://www.vendor.example/formatters/string />"
        + "<output desc='The result of base 64 decoding.'/></rsb:info>";
  }

  @Override
  public String format(String value, String[] params) throws EvaluationException {
    if (StringUtil2.isNullOrEmpty(value)) {
      return "";
    }
    return StringUtil2.base64Decode(value);
  }
}
