package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.IDataMetadata;
import cdata.sql.SqlCollection;
import cdata.sql.SqlConditionNode;
import cdata.sql.SqlCriteria;
import cdata.sql.SqlExpression;
import cdata.sql.SqlFormulaColumn;
import cdata.sql.SqlGeneralColumn;
import cdata.sql.SqlModifier;
import cdata.sql.SqlStatement;
import cdata.sql.SqlTable;
import cdata.sql.SqlUtilities;

import java.util.List;

/**
 * Drops ISNULL around a key column in a comparison: a key column is never NULL, so
 * ISNULL(id, 0) = 5 becomes id = 5. The key flag comes from the column metadata of the column's
 * table; a column whose table cannot be told apart is left alone.
 */
public class StatementModifier extends SqlModifier {
    private final List<Exception> errors;
    private IDataMetadata metadata;

    public StatementModifier(IDataMetadata metadata) {
        this.errors = null;
        this.metadata = metadata;
    }

    /**
     * A modifier run through modify(statement, metadata, context), which adds its failures to
     * the errors list instead of throwing. The parent is the modifier it runs under, if any; it
     * shares nothing with it.
     */
    public StatementModifier(StatementModifier parent, List<Exception> errors) {
        this.errors = errors;
    }

    public void modify(SqlStatement statement, IDataMetadata metadata, RewriteContext context) {
        this.metadata = metadata;
        try {
            processStatement(statement);
        } catch (Exception e) {
            errors.add(e);
        }
    }

    @Override
    protected SqlConditionNode a(SqlConditionNode condition) throws Exception {
        if (condition instanceof SqlCriteria && ((SqlCriteria) condition).getRight() != null) {
            SqlCriteria criteria = (SqlCriteria) condition;
            SqlExpression left = unwrapKey(criteria.getLeft());
            SqlExpression right = unwrapKey(criteria.getRight());
            if (left != criteria.getLeft() || right != criteria.getRight()) {
                condition = new SqlCriteria(left, criteria.getOperator(), criteria.getCustomOp(), right, criteria.getEscape());
            }
        }
        return super.a(condition);
    }

    private SqlExpression unwrapKey(SqlExpression expression) throws Exception {
        if (!(expression instanceof SqlFormulaColumn)) {
            return expression;
        }
        SqlFormulaColumn formula = (SqlFormulaColumn) expression;
        SqlCollection<SqlExpression> parameters = formula.getParameters();
        if (!"ISNULL".equalsIgnoreCase(formula.getColumnName()) || parameters == null || parameters.size() != 2
                || !(parameters.get(0) instanceof SqlGeneralColumn)) {
            return expression;
        }
        SqlGeneralColumn column = (SqlGeneralColumn) parameters.get(0);
        return isKey(column) ? column : expression;
    }

    private boolean isKey(SqlGeneralColumn column) throws Exception {
        SqlTable table = tableOf(column);
        if (metadata == null || table == null || table.isNestedQueryTable() || table.getName() == null) {
            return false;
        }
        ColumnInfo[] columns = metadata.getColumnMetadata(table.getCatalog(), table.getSchema(), table.getName());
        if (columns != null) {
            for (ColumnInfo info : columns) {
                if (info != null && column.getColumnName().equalsIgnoreCase(info.getColumnName())) {
                    return info.getIsKey();
                }
            }
        }
        return false;
    }

    /**
     * A qualified column's table by alias or name; an unqualified one's only when the statement
     * reads a single table.
     */
    private SqlTable tableOf(SqlGeneralColumn column) {
        SqlTable qualifier = column.getTable();
        if (qualifier != null) {
            String alias = qualifier.getAlias();
            return currentStatement.getResolvedTable(alias != null ? alias : qualifier.getName());
        }
        SqlCollection<SqlTable> tables = SqlUtilities.getSourceTables(currentStatement);
        return tables.size() == 1 ? tables.get(0) : null;
    }
}
