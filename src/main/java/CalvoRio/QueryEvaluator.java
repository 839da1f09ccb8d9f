package CalvoRio;

import cdata.sql.IDataConnection;
import cdata.sql.IDataStatement;
import cdata.sql.IQueryEvaluationResult;
import cdata.sql.ResultInfo;
import cdata.sql.SqlCommonTableExpression;
import cdata.sql.SqlStatement;
import cdata.sql.SqlTable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The engine's metadata evaluator: it can answer the driver's system tables itself, so a query
 * that reads only system tables is Complete, one that mixes them with the source's tables is
 * Partial, and any other query is None.
 */
public class QueryEvaluator {
    private final IDataConnection connection;

    public QueryEvaluator(IDataConnection connection) {
        this.connection = connection;
    }

    /**
     * Every table the statement reads counts, in joins, derived tables and sub-queries alike;
     * names of the statement's common table expressions and table-valued functions do not. For
     * a Partial result the source's tables are listed as the unsupported elements.
     */
    public IQueryEvaluationResult evaluate(IDataStatement statement) throws Exception {
        TableFinder finder = new TableFinder();
        SqlStatement sql = statement.getQuery().getQuery().getStatement();
        if (sql != null) {
            sql.accept(finder);
        }
        boolean system = false;
        List<Object> others = new ArrayList<>();
        for (SqlTable table : finder.tables) {
            if (finder.cteNames.contains(table.getName().toLowerCase())) {
                continue;
            }
            if (SystemCatalog.isSystemTable(table.getCatalog(), table.getSchema(), table.getName())) {
                system = true;
            } else {
                others.add(table);
            }
        }
        ResultInfo info = !system ? ResultInfo.None : others.isEmpty() ? ResultInfo.Complete : ResultInfo.Partial;
        DefaultQueryEvaluationResult result = new DefaultQueryEvaluationResult(info);
        if (info == ResultInfo.Partial) {
            result.setUnsupportedElements(others);
        }
        return result;
    }

    /**
     * Collects the named source tables and the common table expression names of a statement.
     */
    private static class TableFinder extends QueryVisitorBase {
        private final List<SqlTable> tables = new ArrayList<>();
        private final HashSet<String> cteNames = new HashSet<>();

        @Override
        public void visit(SqlTable table) {
            if (table.isSourceTable() && !table.isFunctionValueTable() && table.getName() != null) {
                this.tables.add(table);
            }
        }

        @Override
        public void visit(SqlCommonTableExpression cte) {
            this.cteNames.add(cte.getName().toLowerCase());
        }
    }
}
