package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.FormulaEvaluationContext;
import cdata.sql.IFunction;
import cdata.sql.ResultDataType;
import cdata.sql.SqlColumn;
import cdata.sql.SqlConditionNode;
import cdata.sql.SqlDistinctFromColumn;
import cdata.sql.SqlExpression;
import cdata.sql.SqlFormulaColumn;
import cdata.sql.SqlOperationColumn;
import cdata.sql.SqlOperationExpression;
import cdata.sql.SqlOperationType;
import cdata.sql.SqlValue;

import java.sql.Types;

/**
 * Works out the type a select-list expression yields. A table column has the type of its
 * metadata, a constant the type of its value, a function the return type of the function found
 * for it (the type of its first argument when the function follows its arguments), arithmetic
 * the wider of its operand types and concatenation text. A comparison is BOOLEAN; what cannot be
 * typed is VARCHAR.
 */
public class ColumnTypeResolver {
    /**
     * A function's return type that follows the types of its arguments.
     */
    private static final int ARGUMENT_TYPE = -99;

    /**
     * Numeric types from narrowest to widest; arithmetic yields the later of its operands' types.
     */
    private static final int[] NUMERIC_ORDER = {Types.BIT, Types.BOOLEAN, Types.TINYINT, Types.SMALLINT, Types.INTEGER,
            Types.BIGINT, Types.NUMERIC, Types.DECIMAL, Types.REAL, Types.FLOAT, Types.DOUBLE};

    public ColumnTypeEvaluator forColumn(SqlColumn column) {
        return new ColumnTypeEvaluator(this, column);
    }

    /**
     * The type with its size: a table column's own size, precision and scale from its metadata,
     * otherwise the default sizes of the type.
     */
    ResultDataType resolve(SqlExpression expression, FormulaEvaluationContext ctx) throws Exception {
        ColumnInfo info = metadataOf(expression, ctx);
        if (info != null) {
            return new ResultDataType(info.getDataType(), info.getColumnSize(), info.getPrecision(), info.getScale());
        }
        int type = typeOf(expression, ctx);
        int size = TypeSizing.columnSizeOf(type);
        return new ResultDataType(type, size, TypeSizing.precisionOf(type, size), TypeSizing.scaleOf(type));
    }

    private ColumnInfo metadataOf(SqlExpression expression, FormulaEvaluationContext ctx) throws Exception {
        if (!(expression instanceof SqlColumn) || expression.isEvaluatable() || expression instanceof SqlFormulaColumn
                || expression instanceof SqlOperationColumn || expression instanceof SqlDistinctFromColumn) {
            return null;
        }
        return ctx.getMetadata((SqlColumn) expression);
    }

    int typeOf(SqlExpression expression, FormulaEvaluationContext ctx) throws Exception {
        if (expression == null) {
            return Types.VARCHAR;
        }
        if (expression instanceof SqlDistinctFromColumn || expression instanceof SqlConditionNode) {
            return Types.BOOLEAN;
        }
        if (expression instanceof SqlOperationColumn) {
            return typeOf(((SqlOperationColumn) expression).getExpr(), ctx);
        }
        if (expression instanceof SqlOperationExpression) {
            return operationType((SqlOperationExpression) expression, ctx);
        }
        if (expression instanceof SqlFormulaColumn) {
            return functionType((SqlFormulaColumn) expression, ctx);
        }
        if (expression.isEvaluatable()) {
            SqlValue value = expression.evaluate(true);
            return value == null || value.isNull() ? Types.VARCHAR : value.getDataType();
        }
        ColumnInfo info = metadataOf(expression, ctx);
        return info == null ? Types.VARCHAR : info.getDataType();
    }

    /**
     * || and a + with a text side concatenate; other operators on numbers give the wider type,
     * and on anything else the type of the left side.
     */
    private int operationType(SqlOperationExpression operation, FormulaEvaluationContext ctx) throws Exception {
        int left = typeOf(operation.getLeft(), ctx);
        int right = typeOf(operation.getRight(), ctx);
        boolean text = isText(left) || isText(right);
        if (operation.getOperator() == SqlOperationType.CONCAT || operation.getOperator() == SqlOperationType.PLUS && text) {
            return Types.VARCHAR;
        }
        int leftRank = numericRank(left);
        int rightRank = numericRank(right);
        if (leftRank < 0 || rightRank < 0) {
            return left;
        }
        return NUMERIC_ORDER[Math.max(leftRank, rightRank)];
    }

    private int functionType(SqlFormulaColumn formula, FormulaEvaluationContext ctx) throws Exception {
        IFunction function = ctx.getFunction(formula);
        if (function == null) {
            return Types.VARCHAR;
        }
        int count = formula.getParameters() == null ? 0 : formula.getParameters().size();
        int[] argumentTypes = new int[count];
        for (int i = 0; i < count; i++) {
            argumentTypes[i] = typeOf(formula.getParameters().get(i), ctx);
        }
        int type = function.getReturnDataType(argumentTypes);
        if (type == ARGUMENT_TYPE) {
            return count > 0 ? argumentTypes[0] : Types.VARCHAR;
        }
        return type;
    }

    private static int numericRank(int type) {
        for (int i = 0; i < NUMERIC_ORDER.length; i++) {
            if (NUMERIC_ORDER[i] == type) {
                return i;
            }
        }
        return -1;
    }

    private static boolean isText(int type) {
        return type == Types.VARCHAR || type == Types.CHAR || type == Types.LONGVARCHAR || type == Types.NVARCHAR
                || type == Types.NCHAR || type == Types.LONGNVARCHAR || type == Types.CLOB;
    }

    /**
     * ColumnResolver's name for forColumn.
     */
    public ColumnTypeEvaluator resolve(SqlColumn column) {
        return forColumn(column);
    }
}
