package CalvoRio;

import cdata.sql.FormulaEvaluationContext;
import cdata.sql.ResultDataType;
import cdata.sql.SqlColumn;

/**
 * The type of one select-list column, worked out by the resolver that made it against the
 * context it is evaluated in.
 */
public class ColumnTypeEvaluator {
    private final ColumnTypeResolver resolver;
    private final SqlColumn column;

    ColumnTypeEvaluator(ColumnTypeResolver resolver, SqlColumn column) {
        this.resolver = resolver;
        this.column = column;
    }

    public ResultDataType evaluate(FormulaEvaluationContext ctx) throws Exception {
        return resolver.resolve(column, ctx);
    }

    /**
     * ColumnResolver's name for evaluate.
     */
    public ResultDataType resolve(FormulaEvaluationContext ctx) throws Exception {
        return evaluate(ctx);
    }
}
