package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.IDataConnection;
import cdata.sql.IResultSet;
import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlGeneralColumn;
import cdata.sql.SqlJoin;
import cdata.sql.SqlModifier;
import cdata.sql.SqlParser;
import cdata.sql.SqlQueryStatement;
import cdata.sql.SqlTable;
import cdata.sql.SqlWildcardColumn;

import java.util.ArrayList;
import java.util.List;

/**
 * Rewrites a parsed query to match a result already produced for it.
 */
public class QueryRewriter {
    private QueryRewriter() {
    }

    /**
     * Returns a copy of the query whose wildcards name the result's columns. The select list is
     * laid over the result columns in order: an ordinary column takes one, t.* takes the run of
     * columns of table t (by alias, else name), and * takes every column the later items leave.
     * Example: SELECT *, x over the result (a, b, x) becomes SELECT a, b, x.
     */
    public static SqlParser expandAsterisk(SqlParser parser, IResultSet rs) throws Exception {
        SqlParser copy = (SqlParser) parser.clone();
        SqlQueryStatement select = copy.getSelect();
        ColumnInfo[] meta = rs.getMetadata();
        SqlCollection<SqlColumn> columns = select.getColumns();
        SqlCollection<SqlColumn> expanded = new SqlCollection<>();
        int next = 0;
        for (int i = 0; i < columns.size(); i++) {
            SqlColumn column = columns.get(i);
            if (!(column instanceof SqlWildcardColumn)) {
                expanded.add(column);
                next++;
            } else if (column.getTable() != null) {
                // The columns after the wildcard are the last of the result, so they are not
                // taken even when they are of the same table; each keeps the wildcard's qualifier.
                SqlTable owner = fromTable(select, column.getTable());
                int end = meta.length - (columns.size() - i - 1);
                while (next < end && ownedBy(meta[next], owner)) {
                    expanded.add(new SqlGeneralColumn(column.getTable(), meta[next++].getColumnName()));
                }
            } else {
                int end = meta.length - (columns.size() - i - 1);
                while (next < end) {
                    expanded.add(columnOf(meta[next++]));
                }
            }
        }
        select.setColumns(expanded);
        return copy;
    }

    /**
     * The table of the FROM clause (or of a join) a qualifier names by alias; the qualifier
     * itself when none does.
     */
    private static SqlTable fromTable(SqlQueryStatement select, SqlTable qualifier) {
        List<SqlTable> tables = new ArrayList<SqlTable>();
        tables.add(select.getTable());
        for (SqlJoin join : select.getJoins()) {
            tables.add(join.getTable());
        }
        for (SqlTable table : tables) {
            if (table != null && StringUtil2.equalsIgnoreCase(table.getAlias(), qualifier.getAlias())) {
                return table;
            }
        }
        return qualifier;
    }

    /**
     * A source that cannot report the alias (a JDBC result names the table only) labels the
     * columns with the table's name, so either the alias or the name of the table matches.
     */
    private static boolean ownedBy(ColumnInfo info, SqlTable table) {
        String owner = StringUtil2.isNullOrEmpty(info.getTableAlias()) ? info.getTableName() : info.getTableAlias();
        String name = StringUtil2.isNullOrEmpty(table.getAlias()) ? table.getName() : table.getAlias();
        return StringUtil2.equalsIgnoreCase(owner, name) || StringUtil2.equalsIgnoreCase(owner, table.getName());
    }

    private static SqlColumn columnOf(ColumnInfo info) {
        if (StringUtil2.isNullOrEmpty(info.getTableAlias())) {
            return new SqlGeneralColumn(info.getColumnName());
        }
        return new SqlGeneralColumn(SqlTable.createBuilder(info.getCatalogName(), info.getSchemaName(),
                info.getTableAlias()).build(), info.getColumnName());
    }

    /**
     * Returns a copy of the query in which the system tables are named without the catalog and
     * schema they were imported under, as the engine answers them: sys_* tables exist under any
     * catalog and schema. Other tables are left as written. Example: SELECT * FROM
     * CData.Sys.sys_tables t becomes SELECT * FROM sys_tables t. The system tables do not depend
     * on the connection.
     */
    public static SqlParser removeImports(SqlParser parser, IDataConnection connection) throws Exception {
        SqlParser copy = (SqlParser) parser.clone();
        new SqlModifier() {
            @Override
            public SqlTable modifyTable(SqlTable table) throws Exception {
                SqlTable walked = super.modifyTable(table);
                if (walked == null || (walked.getCatalog() == null && walked.getSchema() == null)
                        || !SystemCatalog.isSystemTable(walked.getCatalog(), walked.getSchema(), walked.getName())) {
                    return walked;
                }
                return SqlTable.createBuilder(null, null, walked.getName())
                        .setAlias(walked.hasAlias() ? walked.getAlias() : null).setJoin(walked.getJoin())
                        .setNestedJoin(walked.getNestedJoin()).setQuery(walked.getQuery())
                        .setTableValueFunction(walked.getTableValueFunction()).setCrossApply(walked.getCrossApply())
                        .setPivot(walked.getPivot()).build();
            }
        }.modify(copy);
        return copy;
    }
}
