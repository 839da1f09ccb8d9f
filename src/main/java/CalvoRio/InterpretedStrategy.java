package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.FunctionEvaluationContext;
import cdata.sql.IFunction;
import cdata.sql.IFunctionResolver;
import cdata.sql.SqlColumn;
import cdata.sql.SqlExpression;
import cdata.sql.SqlFormulaColumn;
import cdata.sql.SqlSelectStatement;
import cdata.sql.SqlStatement;
import cdata.sql.SqlTable;
import cdata.sql.SqlUtilities;
import cdata.sql.SqlValue;

import java.sql.Types;
import java.util.Vector;

/**
 * Answers a SELECT without a table (none, or the #dummy placeholder) and without WHERE in the
 * engine: every select item is a constant, or a client-side function over such items, evaluated
 * through the resolver into one row. A query with any other item is left to the next strategy.
 */
public class InterpretedStrategy implements ExecutionStrategy {

    private final QueryDefinition definition;

    private final IFunctionResolver functionResolver;

    public InterpretedStrategy(QueryDefinition definition, IFunctionResolver functionResolver) {
        this.definition = definition;
        this.functionResolver = functionResolver;
    }

    @Override
    public StrategyResult execute(QueryConnector conn) throws Exception {
        SqlStatement statement = definition.getQuery().getQuery().getStatement();
        if (!(statement instanceof SqlSelectStatement) || statement.getCriteria() != null) {
            return null;
        }
        SqlTable table = statement.getTable();
        if (table != null && (table.getJoin() != null || !SqlUtilities.isDummyTable(table.getName()))) {
            return null;
        }
        FunctionEvaluationContext context = contextOf(conn.getConnection());
        ColumnInfo[] columns = new ColumnInfo[statement.getColumns().size()];
        Vector<Object> row = new Vector<Object>();
        for (int i = 0; i < columns.length; i++) {
            SqlColumn column = statement.getColumns().get(i);
            SqlValue value = fold(column, functionResolver, context);
            if (value == null) {
                return null;
            }
            Object v = value.isNull() ? null : value.getOriginalValue();
            row.add(v);
            String name = column.getAlias() != null ? column.getAlias() : column.getColumnName();
            columns[i] = new ColumnInfo(name, value.getDataType(), 0);
        }
        final Vector<Object> rows = new Vector<Object>();
        rows.add(row);
        return new StrategyResult(style -> ResultSetFactory.create(columns, rows, style));
    }

    /**
     * The value of an expression the engine can compute alone: a constant, or a client-side
     * function whose arguments are such values. Null when the expression needs the source (a
     * column, a parameter, a subquery, a server-side or unknown function) or is absent (the operand
     * of a searched CASE).
     */
    static SqlValue fold(SqlExpression expression, IFunctionResolver resolver, FunctionEvaluationContext context) throws Exception {
        if (expression == null) {
            return null;
        }
        if (expression.isEvaluatable()) {
            return expression.evaluate(true);
        }
        if (!(expression instanceof SqlFormulaColumn)) {
            return null;
        }
        SqlFormulaColumn formula = (SqlFormulaColumn) expression;
        IFunction function = resolver.resolveFunction(formula, false);
        if (function == null || function.isServerSideFunction()) {
            return null;
        }
        Object[] args = new Object[formula.getParameters().size()];
        for (int i = 0; i < args.length; i++) {
            SqlValue arg = fold(formula.getParameters().get(i), resolver, context);
            if (arg == null) {
                return null;
            }
            args[i] = arg.isNull() ? null : arg.getOriginalValue();
        }
        Object result = function.evaluate(context, args);
        return new SqlValue(typeOf(result), result, SqlValue.DEFAULTDATETIMEFORMATS);
    }

    /**
     * What a function evaluated here reads: text compares without case, properties are the
     * connection's.
     */
    static FunctionEvaluationContext contextOf(ConnectionSettings connection) {
        return new FunctionEvaluationContext() {
            @Override
            public boolean isCaseSensitive() {
                return false;
            }

            @Override
            public Object getProperty(String name) {
                return connection.getFunctionProperty(name);
            }
        };
    }

    /**
     * The java.sql.Types code of a computed value; a null or a text is VARCHAR.
     */
    static int typeOf(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return Types.INTEGER;
        }
        if (value instanceof Long) {
            return Types.BIGINT;
        }
        if (value instanceof java.math.BigDecimal) {
            return Types.DECIMAL;
        }
        if (value instanceof Number) {
            return Types.DOUBLE;
        }
        if (value instanceof Boolean) {
            return Types.BOOLEAN;
        }
        if (value instanceof java.util.Date) {
            return Types.TIMESTAMP;
        }
        return Types.VARCHAR;
    }
}
