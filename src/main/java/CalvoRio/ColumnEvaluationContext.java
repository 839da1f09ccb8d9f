package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.FormulaEvaluationContext;
import cdata.sql.IDataConnection;
import cdata.sql.IFunction;
import cdata.sql.IValueConverter;
import cdata.sql.SqlColumn;
import cdata.sql.SqlFormulaColumn;
import cdata.sql.SqlStatement;

/**
 * The context for working out the types of a statement's formulas from column metadata alone:
 * columns are looked up by name among the given ones, and functions among those registered on the
 * connection for the statement. Values are converted with a plain ValueConverter; nothing is
 * compared, so there is no comparer or invariant converter (FormulaEvaluationContext's null).
 */
public class ColumnEvaluationContext extends FormulaEvaluationContext {
    private final ConnectionSettings settings;
    private final SqlStatement statement;
    private final ColumnInfo[] columns;
    private final ValueConverter converter = new ValueConverter();

    public ColumnEvaluationContext(ConnectionSettings settings, SqlStatement statement, ColumnInfo[] columns) {
        this.settings = settings;
        this.statement = statement;
        this.columns = columns;
    }

    @Override
    public IDataConnection getConnection() {
        return this.settings;
    }

    @Override
    public IValueConverter getConverter() {
        return this.converter;
    }

    @Override
    public IValueConverter getClientConverter() {
        return this.converter;
    }

    /**
     * The first given column of the same name, ignoring case; null without columns or a match.
     */
    @Override
    public ColumnInfo getMetadata(SqlColumn column) {
        if (this.columns != null && column != null) {
            for (ColumnInfo info : this.columns) {
                if (info != null && StringUtil2.equalsIgnoreCase(info.getColumnName(), column.getColumnName())) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * The function of the formula's name, client- or server-side; null when none is registered.
     */
    @Override
    public IFunction getFunction(SqlFormulaColumn function) {
        return this.settings == null ? null : this.settings.getFunctionResolver(this.statement)
                .lookup(function.getColumnName(), 0, null);
    }
}
