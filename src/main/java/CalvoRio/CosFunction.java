/*
 * Implements the SQL COS function over string arguments: the first argument is parsed as a double
 * and its cosine in radians is returned as text.
 */
package CalvoRio;

public class CosFunction extends BaseSqlFunction implements AggregateFunction {
    @Override
    public String getDescription() {
        return "<rsb:info title='COS ( float_expression )' desc='Returns the trigonometric cosine of the specified angle in radians in the specified expression.'><ns prefix=SqlMath        name=http://www.vendor.example/formatters/string /><input name='float_expression' desc='The float expression of the specified angle in radians.' " +
                "required='true' /><output desc='The trigonometric cosine of the angle.' xs:type='double'/></rsb:info>";
    }

    @Override
    public String evaluate(String[] args) throws EvaluationException {
        if (args.length < 1) throw ExceptionFactory.create("COS", "You must set one parameter.", new Object[0]);
        double[] r = new double[1];
        if (!NumericParser.tryParseDouble(args[0], r)) NumericParser.reportInvalidArgument("COS", args[0]);
        // Extra arguments are ignored; the double is turned into text by concatenation, so "0"
        // gives "1.0".
        return "" + Math.cos(r[0]);
    }
}
