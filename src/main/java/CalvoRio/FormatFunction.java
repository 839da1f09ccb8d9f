/*
 * Implements FORMAT(input, [locale,] pattern). A String input is first tried as a date, using the
 * locale when one is given. If that parse fails, the String falls through to number formatting.
 * Date and time values are formatted directly. Any other input is parsed as a number and formatted
 * with DecimalFormat, or with ExponentFormat when the pattern has an exponent. Whenever a parse or
 * format fails, the input is returned unchanged.
 */
package CalvoRio;

import cdata.sql.FunctionEvaluationContext;

import java.sql.Types;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * FORMAT(input, [locale,] pattern): formats date/time values or numbers
 * with the given pattern.
 */
public class FormatFunction extends BaseFunction {

    /**
     * Creates the function.
     */
    public FormatFunction() {
        // The last two constructor values match the two- and three-argument forms handled in
        // evaluate.
        super("FORMAT", Types.VARCHAR, 2, 3);
    }
    @Override
    public Object evaluate(FunctionEvaluationContext context, Object[] args) throws Exception {
        checkArguments(args);
        Object input = args[0];
        if (isNull(input)) {
            return null;
        }
        String pattern = null;
        String lang = null;
        if (args.length > 2) {
            lang = converter.getValueAsString(args[1], null);
            pattern = converter.getValueAsString(args[2], null);
        } else {
            pattern = converter.getValueAsString(args[1], null);
        }
        if (input instanceof String) {
            try {
                DateTimeValue dt;
                if (lang != null) {
                    dt = DateTimeValue.parseWithLocale((String)input, lang);
                } else {
                    dt =DateTimeValue.parse((String)input);
                }
                return dt.format(pattern);
            } catch (Exception e) {
            }
        } else if (input instanceof DateTimeValue) {
            return ((DateTimeValue)input).format(pattern);
        } else if (input instanceof TimeValue) {
            return ((TimeValue)input).format(pattern);
        }
        if (pattern == null) {
            return input;
        }
        String num = input.toString();
        Number number = null;
        try {
            // The text is parsed with the default locale's number format, so grouping and decimal
            // marks follow that locale.
            number = NumberFormat.getNumberInstance().parse(num);
            if (ExponentFormat.isExponentPattern(pattern)) {
                return new ExponentFormat(pattern).format2(number);
            } else {
                DecimalFormat df = new DecimalFormat(pattern);
                return df.format(number);
            }
            
        } catch (Exception e) {
        }
        return input;
    }
    /**
     * Formats numbers with exponent patterns such as "0.00E+00" or "0.00e0".
     */
    static class ExponentFormat {
        private final String pattern;

        /**
         * Constructor.
         *
         * @param pattern number pattern.
         */
        public ExponentFormat(String pattern) {
            this.pattern = pattern;
        }

        /**
         * checks if given pattern contains an exponent.
         *
         * @param pattern number pattern
         * @return boolean
         */
        public static boolean isExponentPattern(String pattern) {
            // A match at index 0 does not count, and uppercase E only counts when followed by '+'.
            // So "0.00E00" goes straight to DecimalFormat, while "0.00e0" and "0.00E+00" come
            // here.
            return pattern != null && (pattern.indexOf("E+") > 0 || pattern.indexOf("e") > 0);
        }

        /**
         * Converts into exponent format.
         *
         * @param n the number
         * @return exponent formatted String
         *
         * @throws Exception Exception
         */
        public String format2(Number n) throws Exception {
            boolean lowercaseE = pattern.indexOf('e') > 0;
            boolean signedE = pattern.indexOf("E+") > 0 || pattern.indexOf("e+") > 0;
            // DecimalFormat accepts only uppercase E with no sign. For example, "0.00e+00" becomes
            // "0.00E00", and 12345 formats as "1.23E04".
            String normalizedPattern = pattern.replace("e", "E").replace("E+", "E");

            DecimalFormat df = new DecimalFormat(normalizedPattern);
            String base = df.format(n);

            StringBuilder result = new StringBuilder();
            for (int i = 0; i < base.length(); i++) {
                char c = base.charAt(i);
                if (lowercaseE && c == 'E') {
                    result.append('e');
                } else {
                    result.append(c);
                }
                // With a signed pattern, '+' is inserted after the E unless the exponent is
                // negative. For example, "1.23E04" becomes "1.23e+04", while "1.23E-03" stays
                // "1.23e-03".
                if (signedE && (c == 'E' || c == 'e') && (i + 1) < base.length() && base.charAt(i + 1) == '-') {
                    continue;
                } else if (signedE && (c == 'E' || c == 'e') && (i + 1) < base.length() && base.charAt(i + 1) != '+') {
                    result.append('+');
                }
            }
            return result.toString();
        }

    }

}
