/*
 * Implements LDQUARTER: the last day of the quarter that contains the date, optionally moved by a
 * number of quarters first.
 */
package CalvoRio;

import cdata.sql.FunctionEvaluationContext;
import java.sql.Types;

/**
 * LDQUARTER: the date at the end of the quarter.
 *
 */
public class QuarterEndFunction extends BaseFunction {
    
    /**
     * Creates the function.
     */
    public QuarterEndFunction() {
        super("LDQUARTER", Types.DATE, 1, 2);
    }

    @Override
    public Object evaluate(FunctionEvaluationContext context, Object[] args) throws Exception{
        checkArguments(args);
        // args[0] is converted with DateTimeValue.now() passed as the fallback value.
        DateTimeValue dt = toDateTime(context, args[0], DateTimeValue.now());
        if (args.length >= 2) {
            int additionalQuarters = converter.getValueAsInt(args[1], 0);
            dt.addMonths(additionalQuarters * 3);
        }
        // Months to reach the quarter's last month. For example, May (5) gives 2 - 4 % 3 = 1, so
        // the date moves to June; March gives 0; January gives 2.
        int monthsToQuarterEnd = 2 - (dt.getMonth() - 1) % 3; // 0-2
        dt.addMonths(monthsToQuarterEnd);
        return new DateTimeValue(dt.getYear(), dt.getMonth(), dt.getLastDayOfMonth());
    }
}
