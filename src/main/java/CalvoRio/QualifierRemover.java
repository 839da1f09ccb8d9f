package CalvoRio;

import cdata.sql.IDataMetadata;
import cdata.sql.SqlColumn;
import cdata.sql.SqlConditionNode;
import cdata.sql.SqlExpression;
import cdata.sql.SqlGeneralColumn;
import cdata.sql.SqlModifier;
import cdata.sql.SqlStatement;
import cdata.sql.SqlTable;

import java.util.List;

/**
 * Drops the catalog from the table qualifiers of column references (cat.sch.t.col becomes
 * sch.t.col) in every clause of a statement and of the statements nested in it; the tables
 * themselves keep their names.
 */
class QualifierRemover extends SqlRewriter {
    QualifierRemover(SqlRewriter parent, List<Exception> errors) {
        super(parent, errors);
    }

    @Override
    public void rewrite(SqlStatement statement, IDataMetadata metadata, RewriteContext context) throws Exception {
        new CatalogStripper().modify(statement);
    }

    /**
     * True for a column reference whose table qualifier names a catalog.
     */
    static boolean hasCatalog(SqlExpression expression) {
        return expression instanceof SqlGeneralColumn && ((SqlGeneralColumn) expression).getTable() != null
            && ((SqlGeneralColumn) expression).getTable().getCatalog() != null;
    }

    /**
     * The walk over the statement: each column reference with a catalog is rebuilt without it.
     */
    private static final class CatalogStripper extends SqlModifier {
        void modify(SqlStatement statement) throws Exception {
            processStatement(statement);
        }

        @Override
        protected SqlColumn modifyColumn(SqlColumn column) throws Exception {
            return (SqlColumn) strip(super.modifyColumn(column));
        }

        @Override
        protected SqlConditionNode modifyCondition(SqlConditionNode condition) throws Exception {
            return ExpressionWalker.keepsTrue(condition) ? condition : super.modifyCondition(condition);
        }

        @Override
        protected SqlExpression modifyExpression(SqlExpression expression) throws Exception {
            return strip(super.modifyExpression(expression));
        }

        private SqlExpression strip(SqlExpression result) {
            if (!hasCatalog(result)) {
                return result;
            }
            SqlGeneralColumn column = (SqlGeneralColumn) result;
            SqlTable table = column.getTable();
            SqlTable stripped = SqlTable.createBuilder(null, table.getSchema(), table.getName()).setAlias(table.hasAlias() ? table.getAlias() : null).build();
            return new SqlGeneralColumn(stripped, column.getColumnName(), column.getAlias(), column.getValueExpr(), column.hasAlias(), column.getCollation());
        }
    }
}
