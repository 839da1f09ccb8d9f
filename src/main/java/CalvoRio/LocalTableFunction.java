package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.ErrorSource;
import cdata.sql.FunctionEvaluationContext;
import cdata.sql.IFunction;
import cdata.sql.IResultSet;
import cdata.sql.SqlExpression;
import cdata.sql.SqlFormulaColumn;
import cdata.sql.SqlTable;
import cdata.sql.SqlTableValues;
import cdata.sql.SqlValue;

import java.sql.Types;
import java.util.Vector;

/**
 * The table-valued functions the driver runs itself for a connection: STRING_SPLIT(text,
 * separator) gives one VARCHAR column, value, with a row per part of the text split at every
 * occurrence of the separator. Its arguments are constants or calls of the functions registered
 * on the connection, evaluated here with the connection's function context; the separator is
 * matched without case unless that context is case sensitive.
 */
public class LocalTableFunction {
	public static final String STRING_SPLIT = "STRING_SPLIT";
	private static final ValueConverter converter = new ValueConverter();

	private final ConnectionSettings settings;
	private final FunctionEvaluationContext functionContext;

	public LocalTableFunction(ConnectionSettings settings, FunctionEvaluationContext functionContext) {
		this.settings = settings;
		this.functionContext = functionContext;
	}

	/**
	 * True when the table is a call of a table-valued function run here (name case ignored).
	 */
	public static boolean supports(SqlTable table) {
		return table.isFunctionValueTable() && STRING_SPLIT.equalsIgnoreCase(table.getTableValueFunction().getName());
	}

	public ColumnInfo[] getMetadata() {
		return new ColumnInfo[] {new ColumnInfo("value", Types.VARCHAR, 0)};
	}

	/**
	 * A NULL text gives no rows; an empty separator leaves the text whole.
	 */
	public IResultSet execute(SqlTableValues function) throws Exception {
		if (function.getValues() == null || function.getValues().size() != 2) {
			throw ErrorFactory.create(ErrorSource.SQL, "The function '{0}' takes 2 arguments.", function.getName());
		}
		Object text = evaluate(function.getValues().get(0));
		Object separator = evaluate(function.getValues().get(1));
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		if (text != null) {
			String s = converter.getValueAsString(text, "");
			String sep = converter.getValueAsString(separator, "");
			int from = 0;
			int at = sep.isEmpty() ? -1 : indexOf(s, sep, from);
			while (at >= 0) {
				rows.add(row(s.substring(from, at)));
				from = at + sep.length();
				at = indexOf(s, sep, from);
			}
			rows.add(row(s.substring(from)));
		}
		return ResultSetFactory.create(getMetadata(), rows, 0);
	}

	private int indexOf(String s, String sep, int from) {
		boolean ignoreCase = !functionContext.isCaseSensitive();
		for (int i = from; i <= s.length() - sep.length(); i++) {
			if (s.regionMatches(ignoreCase, i, sep, 0, sep.length())) {
				return i;
			}
		}
		return -1;
	}

	private static Vector<Object> row(String value) {
		Vector<Object> row = new Vector<Object>();
		row.add(value);
		return row;
	}

	/**
	 * A constant is computed; a function call is looked up among the connection's client-side
	 * functions and evaluated on its evaluated arguments. Anything else (a column, a
	 * sub-query) cannot be an argument here.
	 */
	private Object evaluate(SqlExpression expr) throws Exception {
		if (expr instanceof SqlFormulaColumn) {
			SqlFormulaColumn call = (SqlFormulaColumn) expr;
			IFunction fn = settings.getFunctionResolver(null).resolveFunction(call, true);
			if (fn == null) {
				throw ErrorFactory.create(ErrorSource.SQL, "The function '{0}' is not supported.", call.getColumnName());
			}
			int count = call.getParameters() == null ? 0 : call.getParameters().size();
			Object[] args = new Object[count];
			for (int i = 0; i < count; i++) {
				args[i] = evaluate(call.getParameters().get(i));
			}
			return fn.evaluate(functionContext, args);
		}
		if (!expr.isEvaluatable()) {
			throw ErrorFactory.create(ErrorSource.SQL, "The argument '{0}' cannot be evaluated by the driver.", expr);
		}
		SqlValue value = expr.evaluate();
		return value == null || value.isNull() ? null : value.getOriginalValue();
	}
}
