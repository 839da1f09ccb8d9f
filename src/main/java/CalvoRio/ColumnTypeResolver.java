package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.FormulaEvaluationContext;
import cdata.sql.IFunction;
import cdata.sql.ResultDataType;
import cdata.sql.SqlColumn;
import cdata.sql.SqlConstantColumn;
import cdata.sql.SqlDistinctFromColumn;
import cdata.sql.SqlExpression;
import cdata.sql.SqlFormulaColumn;
import cdata.sql.SqlOperationColumn;
import cdata.sql.SqlOperationExpression;
import cdata.sql.SqlOperationType;
import cdata.sql.SqlSubQueryExpression;
import cdata.sql.SqlValue;
import cdata.sql.SqlValueExpression;

import java.sql.Types;

/**
 * Works out the type a computed column yields: resolve(column) gives an evaluator that, given the
 * metadata and functions of a context, returns the ResultDataType. Constants take the type of
 * their value; column references their metadata; a function its registered return type (COUNT,
 * SUM, AVG, MIN and MAX when not registered); arithmetic the widest numeric operand type, and ||
 * (or + with a text operand) VARCHAR; IS [NOT] DISTINCT FROM BOOLEAN. Anything unknown is VARCHAR.
 */
public class ColumnTypeResolver {

    public ColumnTypeEvaluator resolve(SqlColumn column) {
        return new ColumnTypeEvaluator(column);
    }

    /**
     * The type of one column in a given context.
     */
    public static class ColumnTypeEvaluator {
        private final SqlColumn column;

        ColumnTypeEvaluator(SqlColumn column) {
            this.column = column;
        }

        public ResultDataType resolve(FormulaEvaluationContext context) throws Exception {
            return typeOf(this.column, context);
        }
    }

    private static ResultDataType typeOf(SqlExpression expr, FormulaEvaluationContext context) throws Exception {
        if (expr instanceof SqlDistinctFromColumn) {
            return ResultDataType.BOOLEAN;
        }
        if (expr instanceof SqlConstantColumn) {
            return typeOf(((SqlConstantColumn) expr).getExpr(), context);
        }
        if (expr instanceof SqlOperationColumn) {
            return typeOf(((SqlOperationColumn) expr).getExpr(), context);
        }
        if (expr instanceof SqlValueExpression) {
            SqlValue value = ((SqlValueExpression) expr).evaluate();
            return value == null ? varchar(0) : typeOf(value);
        }
        if (expr instanceof SqlOperationExpression) {
            SqlOperationExpression op = (SqlOperationExpression) expr;
            ResultDataType left = typeOf(op.getLeft(), context);
            ResultDataType right = typeOf(op.getRight(), context);
            if (op.getOperator() == SqlOperationType.CONCAT
                    || (op.getOperator() == SqlOperationType.PLUS && (!isNumeric(left) || !isNumeric(right)))) {
                return varchar(left.ColumnSize + right.ColumnSize);
            }
            return wider(left, right);
        }
        if (expr instanceof SqlFormulaColumn) {
            return functionType((SqlFormulaColumn) expr, context);
        }
        if (expr instanceof SqlSubQueryExpression || !(expr instanceof SqlColumn)) {
            return varchar(0);
        }
        ColumnInfo info = context.getMetadata((SqlColumn) expr);
        return info == null ? varchar(0)
                : new ResultDataType(info.getDataType(), info.getColumnSize(), info.getPrecision(), info.getScale());
    }

    private static ResultDataType functionType(SqlFormulaColumn formula, FormulaEvaluationContext context) throws Exception {
        int count = formula.getParameters() == null ? 0 : formula.getParameters().size();
        ResultDataType first = count > 0 ? typeOf(formula.getParameters().get(0), context) : varchar(0);
        IFunction function = context.getFunction(formula);
        if (function != null) {
            int[] argumentTypes = new int[count];
            for (int i = 0; i < count; i++) {
                argumentTypes[i] = typeOf(formula.getParameters().get(i), context).DataType;
            }
            int type = function.getReturnDataType(argumentTypes);
            return type == first.DataType ? first : new ResultDataType(type, sizeOf(type), 0, 0);
        }
        switch (formula.getColumnName().toUpperCase()) {
            case "COUNT":
                return new ResultDataType(Types.INTEGER, sizeOf(Types.INTEGER), 0, 0);
            case "AVG":
                return new ResultDataType(Types.DOUBLE, sizeOf(Types.DOUBLE), 0, 0);
            case "SUM":
                return isNumeric(first) ? first : new ResultDataType(Types.DOUBLE, sizeOf(Types.DOUBLE), 0, 0);
            case "MIN":
            case "MAX":
                return first;
            default:
                return varchar(0);
        }
    }

    private static ResultDataType typeOf(SqlValue value) {
        String text = value.getValueAsString("");
        switch (value.getValueType()) {
            case NUMBER:
                if (text.contains(".") || text.contains("e") || text.contains("E")) {
                    return new ResultDataType(Types.DOUBLE, sizeOf(Types.DOUBLE), 0, 0);
                }
                int type = text.replace("-", "").length() > 9 ? Types.BIGINT : Types.INTEGER;
                return new ResultDataType(type, sizeOf(type), 0, 0);
            case BOOLEAN:
                return ResultDataType.BOOLEAN;
            case DATETIME:
                return new ResultDataType(Types.TIMESTAMP, sizeOf(Types.TIMESTAMP), 0, 0);
            default:
                return varchar(text.length());
        }
    }

    /**
     * Of two numeric types the one that holds both: DOUBLE before DECIMAL before BIGINT before
     * INTEGER.
     */
    private static ResultDataType wider(ResultDataType left, ResultDataType right) {
        int[] order = {Types.DOUBLE, Types.FLOAT, Types.REAL, Types.DECIMAL, Types.NUMERIC, Types.BIGINT};
        for (int type : order) {
            if (left.DataType == type) {
                return left;
            }
            if (right.DataType == type) {
                return right;
            }
        }
        return new ResultDataType(Types.INTEGER, sizeOf(Types.INTEGER), 0, 0);
    }

    private static boolean isNumeric(ResultDataType type) {
        switch (type.DataType) {
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
            case Types.DECIMAL:
            case Types.NUMERIC:
                return true;
            default:
                return false;
        }
    }

    private static ResultDataType varchar(int size) {
        return new ResultDataType(Types.VARCHAR, size, 0, 0);
    }

    /**
     * The display size of a fixed-size type; 0 for the others.
     */
    private static int sizeOf(int type) {
        switch (type) {
            case Types.INTEGER:
                return 10;
            case Types.BIGINT:
                return 19;
            case Types.DOUBLE:
                return 15;
            case Types.TIMESTAMP:
                return 23;
            default:
                return 0;
        }
    }
}
