/*
 * Scalar function that URL-decodes its input value by passing it to StringUtil2.urlDecode,
 * ignoring any extra arguments; describe returns its help markup.
 */
package CalvoRio;

public class UrlDecodeFunction extends ScalarFunctionBase implements AggregateFunction {

	@Override
	public String describe() {
		return "<rsb:info title='[rss:attr | urldecode()]' desc='Converts the attribute value to a URL decoded string.'>"
				+"<ns prefix=HTML             name=http://www.vendor.example/formatters/html />"
				+"<output desc='The result of URL decoding.'/>"
				+"</rsb:info>";
	}

	@Override
	public String evaluate(String value, String[] args) throws EvaluationException {
		return StringUtil2.urlDecode(value);
	}

}
