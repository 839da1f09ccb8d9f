package CalvoRio;

import cdata.sql.SqlValueExpression;

/**
 * A query parameter bound as a value column: constant for one execution, but its value is not
 * known when the plan is made, so it is never evaluated ahead or written as a literal.
 */
public class ParameterRef extends NullValueColumn {
	public ParameterRef(SqlValueExpression parameter, FilterNode filterNode, String alias) {
		super(parameter, filterNode, alias);
	}

	protected ParameterRef(ParameterRef caller) throws Exception {
		super(caller);
	}

	@Override
	protected ColumnNode copy() throws Exception {
		return new ParameterRef(this);
	}
}
