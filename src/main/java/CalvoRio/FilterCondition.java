/*
 * Holds one filter test, an operator and a comparison value, and decides in matches whether an
 * input string passes it. LIKE turns the stored value into an anchored regular expression. Every
 * other operator goes through TextUtil.compare with the caller's context table. An operator
 * outside the known set raises an evaluation error. The type field is only stored and returned.
 */
package CalvoRio;

import cdata.sql.ErrorRecord;

import java.util.Hashtable;
import java.util.regex.Pattern;

public class FilterCondition {
    /**
     * Operator spellings accepted by matches, which compares against the same literals directly.
     */
    public static final String EQUAL = "=";
    public static final String NOT_EQUAL = "<>";
    public static final String GREATER = ">";
    public static final String LESS = "<";
    public static final String GREATER_EQUAL = ">=";
    public static final String LESS_EQUAL = "<=";
    public static final String OP_LIKE = "LIKE";
    public static final String WILDCARD_ANY = "%";
    public static final String WILDCARD_ONE = "\\u003F";
    private static final String REGEX_START = "^";
    private static final String REGEX_END = "$";
    private static final String REGEX_ANY_SEQUENCE = "(.|\n)*";
    private static final String REGEX_ANY_CHAR = "(.|\n)?";
    private int type;
    /**
     * New conditions default to equality against an empty string, and the two-argument constructor
     * keeps this operator.
     */
    private String operator = "=";
    private String value = "";

    public int getType() {
        return this.type;
    }

    public String getOperator() {
        return this.operator;
    }

    public String getValue() {
        return this.value;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setValue(String value) {
        this.value = value;
    }

    FilterCondition() {
    }

    public FilterCondition(int type, String value) {
        this.type = type;
        this.value = value;
    }

    public FilterCondition(int type, String operator, String value) {
        this.type = type;
        this.operator = operator;
        this.value = value;
    }

    public boolean matches(String input, Hashtable context) throws EvaluationException {
        int comparison;
        if ("LIKE".equals(this.operator)) {
            // A null input is matched as the empty string, so it passes only patterns that allow
            // empty text, such as '%' alone or an empty value.
            if (input == null) {
                input = "";
            }

            // the LIKE wildcards are turned into regular expression parts
            String pattern = Pattern.quote(this.value);
            // Each % closes the literal quote, inserts a group that spans any characters including
            // newlines, and reopens the quote. For example 'a%b' is quoted as \Qa%b\E and becomes
            // \Qa\E(.|\n)*\Qb\E, which matches 'ab' as well as text with newlines between a and b.
            pattern = TextUtil.replace(pattern, "%", "\\E(.|\n)*\\Q");
            // The one-character wildcard token is replaced the same way with an optional
            // single-character group, so it matches zero or one character.
            pattern = TextUtil.replace(pattern, "\\u003F", "\\E(.|\n)?\\Q");
            return Pattern.compile("^" + pattern + "$").matcher(input).matches();
        } else {
            // The stored value is the first argument, so the signs read reversed: '>' succeeds
            // when the result is negative, meaning the stored value sorts before the input. A null
            // operator fails every test below and reaches the error.
            comparison = TextUtil.compare(this.value, input, context);
            if ("=".equals(this.operator)) {
                return comparison == 0;
            } else if ("<>".equals(this.operator)) {
                return comparison != 0;
            } else if (">".equals(this.operator)) {
                return comparison < 0;
            } else if ("<".equals(this.operator)) {
                return comparison > 0;
            } else if (">=".equals(this.operator)) {
                return comparison <= 0;
            } else if ("<=".equals(this.operator)) {
                return comparison >= 0;
            } else {
                throw ErrorFactory.create(new ErrorRecord("Invalid operator " + this.operator));
            }
        }
    }
}
