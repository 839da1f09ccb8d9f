/*
 * Tests whether an attribute value consists only of letters. It returns the first argument
 * (default "true") if so and the second (default "false") otherwise, and getDescription supplies
 * the usage text.
 */
package CalvoRio;

public class IsAlphaFormatter extends FormatterBase implements IFormatter {

	@Override
	public String getDescription() {
		return "<rsb:info title='[rss:attr | " + StringUtil2.getFormatterName(this) + "([ifalpha][, ifnotalpha])]' " +
				"desc='Returns true (or ifalpha) if all characters in the attribute value are alphabetic and there is at least one character, false (or ifnotalpha) otherwise.'>" +
				"<ns prefix=String         name=http://www.vendor.example/formatters/string />" +
				"<input name='ifalpha' desc='The optional value returned if the attribute value is alphabetic.' default= 'true' />" +
				"<input name='ifnotalpha' desc='The optional value returned if the attribute value is not alphabetic.' default= 'false' />" +
				"<output desc='The string true/false or ifalpha/ifnotalpha as described.'/>" + "</rsb:info>";
	}

	@Override
	public String evaluate(String input, String[] args) throws EvaluationException {
		String ifAlpha = (args != null && args.length > 0) ? args[0] : "true";
		String ifNotAlpha = (args != null && args.length > 1) ? args[1] : "false";

		// Null or empty input counts as not alphabetic, because at least one character is
		// required.
		if(StringUtil2.isNullOrEmpty(input))
			return ifNotAlpha;

		// Character.isLetter accepts letters of any script, so "Émile" returns ifAlpha while "ab1"
		// or "a b" return ifNotAlpha at the first failing character.
		for(int i = 0; i < input.length(); ++i){
			if(!Character.isLetter(input.charAt(i)))
				return ifNotAlpha;
		}

		return ifAlpha;
	}

}
