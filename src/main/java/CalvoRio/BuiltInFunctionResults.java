package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.ErrorSource;
import cdata.sql.IResultSet;
import cdata.sql.SqlExpression;
import cdata.sql.SqlTableValues;
import cdata.sql.SqlValue;

import java.sql.Types;
import java.util.Vector;

/**
 * The rows of a built-in table-valued function (BuiltInFunctions). GENERATE_SERIES(start, stop[,
 * step]) gives one BIGINT column, value, holding start, start + step, ... up to stop; the step is
 * 1 unless given, and a series that runs away from stop is empty.
 */
public class BuiltInFunctionResults {
	private static final ValueConverter converter = new ValueConverter();

	/**
	 * A NULL argument gives no rows. A step of 0, or an argument that is not a constant, is an
	 * error.
	 */
	public static IResultSet execute(SqlTableValues function) throws Exception {
		String name = function.getName();
		int count = function.getValues() == null ? 0 : function.getValues().size();
		if (count < 2 || count > 3) {
			throw ErrorFactory.create(ErrorSource.SQL, "The function '{0}' takes 2 or 3 arguments.", name);
		}
		Object[] args = new Object[count];
		for (int i = 0; i < count; i++) {
			args[i] = constant(name, function.getValues().get(i));
		}
		ColumnInfo[] columns = new ColumnInfo[] {new ColumnInfo("value", Types.BIGINT, 0)};
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		for (Object arg : args) {
			if (arg == null) {
				return new EmptyResultSet(columns, 0);
			}
		}
		long start = converter.getValueAsLong(args[0], 0);
		long stop = converter.getValueAsLong(args[1], 0);
		long step = count > 2 ? converter.getValueAsLong(args[2], 1) : 1;
		if (step == 0) {
			throw ErrorFactory.create(ErrorSource.SQL, "The step of '{0}' cannot be 0.", name);
		}
		for (long v = start; step > 0 ? v <= stop : v >= stop; v += step) {
			Vector<Object> row = new Vector<Object>();
			row.add(v);
			rows.add(row);
			// The last value before stop ends the series without passing the end of long.
			if (step > 0 ? v > stop - step : v < stop - step) {
				break;
			}
		}
		return ResultSetFactory.create(columns, rows, 0);
	}

	private static Object constant(String function, SqlExpression expr) throws Exception {
		if (!expr.isEvaluatable()) {
			throw ErrorFactory.create(ErrorSource.SQL, "The arguments of '{0}' must be constants.", function);
		}
		SqlValue value = expr.evaluate();
		return value == null || value.isNull() ? null : value.getOriginalValue();
	}
}
