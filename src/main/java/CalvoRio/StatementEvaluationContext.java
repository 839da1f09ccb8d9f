package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.FormulaEvaluationContext;
import cdata.sql.IFunction;
import cdata.sql.SqlColumn;
import cdata.sql.SqlFormulaColumn;
import cdata.sql.SqlStatement;
import cdata.sql.SqlTable;

import java.util.Hashtable;

/**
 * Types the expressions of one statement: a column is looked up in the entry of its table (by
 * the column's qualifier, else the statement's main table) in the lookups, keyed by lower-cased
 * valid table name, and a function is the one the connection resolves for the statement.
 */
public class StatementEvaluationContext extends FormulaEvaluationContext {
    private final ConnectionSettings connection;
    private final SqlStatement statement;
    private final SqlTable table;
    private final Hashtable<String, ColumnLookup> columnLookups;

    public StatementEvaluationContext(ConnectionSettings connection, SqlStatement statement, SqlTable table,
                                      Hashtable<String, ColumnLookup> columnLookups) {
        this.connection = connection;
        this.statement = statement;
        this.table = table;
        this.columnLookups = columnLookups;
    }

    @Override
    public ColumnInfo getMetadata(SqlColumn column) throws Exception {
        SqlTable owner = column.getTable() != null && statement != null
                ? statement.getResolvedTable(column.getTable().getAlias())
                : table;
        if (owner == null || columnLookups == null) {
            return null;
        }
        ColumnLookup lookup = columnLookups.get(owner.getValidName().toLowerCase());
        return lookup == null ? null : lookup.getInfo(column.getColumnName());
    }

    @Override
    public IFunction getFunction(SqlFormulaColumn function) throws Exception {
        return connection == null ? null : connection.getFunctionResolver(statement).resolveFunction(function, false);
    }
}
