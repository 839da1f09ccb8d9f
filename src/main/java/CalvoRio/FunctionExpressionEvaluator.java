/*
 * Applies a named SQL function to a literal value, and carries a column index alongside it. The
 * constructor resolves the name by building a one-argument formula and binding it to the
 * connection's environment. An empty name leaves no function, which hasFunction reports. evaluate
 * reads the literal's string value and handles the function in one of three ways. Server-side
 * UPPER and LOWER are computed locally, and other server-side functions come back as a formula
 * wrapping the original expression. Client-side functions run through function.evaluate with a
 * connection context.
 */
package CalvoRio;

import cdata.sql.FunctionEvaluationContext;
import cdata.sql.IDataConnection;
import cdata.sql.IFunction;
import cdata.sql.SqlCollection;
import cdata.sql.SqlExpression;
import cdata.sql.SqlFormulaColumn;
import cdata.sql.SqlValue;
import cdata.sql.SqlValueExpression;
import cdata.sql.SqlValueType;

class FunctionExpressionEvaluator {

	public static final String FALSE_CONDITION = "(0=1)";
	private int index;
	private IFunction function;
	private FunctionEvaluationContext evaluationContext;
	private Object[] args = new Object[1];


	public FunctionExpressionEvaluator(int index, String name, IDataConnection dataConnection) throws Exception {
		// A null or empty name leaves both function and evaluationContext null, and evaluate needs
		// a function, so check hasFunction first.
		this.function = SqlColumnUtils.isNullOrEmpty(name) ? null : createFunction(dataConnection, name);
		this.index = index;

		if (function != null) {
			this.evaluationContext = new EvaluationContexts.ConnectionContext(((ConnectionSettings)dataConnection).getEnvironment());
			this.args = new Object[1];
		}
	}

	private IFunction createFunction(IDataConnection dataConnection, String name) throws Exception {
		SqlCollection<SqlExpression> exprList = new SqlCollection<SqlExpression>();
		// The single string argument gives the formula the one-parameter shape that evaluate later
		// fills through the args slot.
		exprList.add(new SqlValueExpression(SqlValueType.STRING, "any"));

		SqlFormulaColumn formula = new SqlFormulaColumn(name, exprList);
		return FunctionResolver.INSTANCE.resolve((SqlExpression)formula).bind(((ConnectionSettings)dataConnection).getEnvironment());
	}

	public int getIndex() {
		return index;
	}

	public SqlExpression evaluate(SqlExpression original) throws Exception {
		SqlExpression expr = original;

		String value = original.evaluate().getValueAsString("");
		Object result;

		if (function.isServerSideFunction()) {
			if(SqlColumnUtils.equalsIgnoreCaseNullSafe(function.getName(), "UPPER")){
				result = value == null ? null : value.toUpperCase();
			} else if(SqlColumnUtils.equalsIgnoreCaseNullSafe(function.getName(), "LOWER")){
				result = value == null ? null : value.toLowerCase();
			} else {
				// Other server-side functions are not computed here; the original expression is
				// wrapped so the function stays in the generated SQL.
				SqlCollection<SqlExpression> args = new SqlCollection<SqlExpression>();
				args.add(original);

				return new SqlFormulaColumn(function.getName(), args);
			}

		} else {
			args[0] = value;
			result = function.evaluate(evaluationContext, args);
		}

		// Only a String result replaces the expression. Any other result, for example a number,
		// leaves the original literal expression as the return value.
		if (result instanceof String)
			expr = new SqlValueExpression(new SqlValue(SqlValueType.STRING, (String)result));

		return expr;
	}

	public boolean hasFunction() {
		return function != null;
	}

	public String getFunctionName() {
		return function != null ? function.getName() : "";
	}

}
