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
    private final java.util.HashMap<Object, Object> rowValues = new java.util.HashMap<Object, Object>();
    private RowPositionProvider rowProvider;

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
     * The function of the formula's name, client- or server-side, else the engine's own of that
     * name (the aggregates are made per call, not registered); null when there is none.
     */
    @Override
    public IFunction getFunction(SqlFormulaColumn function) {
        IFunction found = this.settings == null ? null : this.settings.getFunctionResolver(this.statement)
                .lookup(function.getColumnName(), 0, null);
        return found != null ? found : DefaultFunctionResolver.builtinByName(function.getColumnName().toUpperCase());
    }

    /**
     * The result set whose current row the evaluators read.
     */
    public void setRowProvider(RowPositionProvider rowProvider) {
        this.rowProvider = rowProvider;
    }

    /**
     * The zero-based row the evaluators read; -1 without a result set or before its first row.
     */
    public int getRowIndex() {
        return this.rowProvider == null ? -1 : this.rowProvider.getRowIndex();
    }

    public boolean hasRowValue(Object key) {
        return this.rowValues.containsKey(key);
    }

    public Object getRowValue(Object key) {
        return this.rowValues.get(key);
    }

    /**
     * Keeps a value worked out for the current row until clearRowState.
     */
    public void setRowValue(Object key, Object value) {
        this.rowValues.put(key, value);
    }

    /**
     * Forgets the values of the row left, before the result set moves.
     */
    public void clearRowState() {
        this.rowValues.clear();
    }
}
