/*
 * Runs the EXPLAIN mode of a SQL statement. enableExplain builds one instance from the EXPLAIN
 * settings (format, output file, ANALYZE, emulated row count) and stores it in the statement's
 * root state store under STATE_STORE_KEY. The static helpers read that store, so any code holding
 * the statement can tell whether explain or analyze mode is on. During execution, data sources can
 * be replaced by emulated result sets whose columns come from the parsed query or from a metadata
 * probe. replaceWithExplainResult then drains the real result, finishes the trace, swaps in a
 * one-cell result holding the explain text, and removes the state. The calls must come in that
 * order: enable, execute, replace.
 */
package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.DbOptions;
import cdata.sql.ErrorRecord;
import cdata.sql.IDataAccess;
import cdata.sql.IDataConnection;
import cdata.sql.IDataStatement;
import cdata.sql.IResultSet;
import cdata.sql.MetaInfo;
import cdata.sql.QueryParameterCollection;
import cdata.sql.SQLQuery;
import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlExplainStatement;
import cdata.sql.SqlParser;
import cdata.sql.SqlQueryStatement;
import cdata.sql.SqlSelectStatement;
import cdata.sql.SqlStatement;
import cdata.sql.SqlTable;
import cdata.sql.SqlWildcardColumn;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class ExplainSupport {

    /**
     * Key under which the explain state lives in the root state store, which is shared by the
     * statement's nested stores.
     */
    public static final String STATE_STORE_KEY = "ExplainModeStateStoreKey";

    /**
     * Used when the statement has no EmulatedRowCount setting, or when there is no explain state.
     */
    public static final int DEFAULT_ROW_COUNT = 10;

    enum OutputFormat {
        XML,
        JSON,
        TEXT,
        HTML,
    }

    private OutputFormat format = OutputFormat.XML;
    private String fileName = "";
    private boolean analyze = false;

    /**
     * Always positive: parseEmulatedRowCount rejects zero and negative values.
     */
    private int emulatedRowCount;

    /**
     * When true, executeEmulated probes the real query for columns before falling back to the
     * parsed select list.
     */
    private boolean explainOnly = false;

    /**
     * A null statement gives TEXT format, an empty file name, no analyze and 10 rows. An invalid
     * EmulatedRowCount makes construction throw.
     */
    private ExplainSupport(SqlExplainStatement explainStmt) throws Exception {
        this.format = formatFromSettings(explainStmt);
        this.fileName = getFileName(explainStmt);
        this.analyze = explainStmt != null && explainStmt.isAnalyze();
        this.emulatedRowCount = parseEmulatedRowCount(explainStmt);
        this.explainOnly = false;
    }

    /**
     * Returns false without change when explain is already active on this statement, so explain
     * does not nest. The state is stored only after ExecModel accepts the trace, so a refused
     * registration leaves the statement untouched.
     */
    public static boolean enableExplain(SqlExplainStatement explainStmt, IDataStatement dStatement) throws Exception {
        if (getExplainState(dStatement) != null) {
            return false;
        }
        ExplainSupport explainState = new ExplainSupport(explainStmt);
        if (!ExecModel.registerTrace(dStatement, explainState)) {
            return false;
        }
        setExplainState(dStatement, explainState);
        return true;
    }

    /**
     * Returns oldResult unchanged when explain is not active.
     */
    public static IResultSet replaceWithExplainResult(IDataStatement dStatement, IResultSet oldResult) throws Exception {
        if (getExplainState(dStatement) == null) {
            return oldResult;
        }

        if (oldResult != null) {
            try {
                // Reads every remaining row so execution runs to completion before the trace is
                // finished. Errors while draining or closing are ignored so the explain output can
                // still be produced.
                while (oldResult.next()) {
                }
            } catch (Exception ignored) {
            }
            try {
                oldResult.close();
            } catch (Exception ignored) {
            }
        }

        try {
            TraceSummary ts = ExecModel.finishTrace();
            String explainText = ts == null ? null : ts.getText();
            if (explainText == null) {
                explainText = "";
            }
            // A missing trace or missing text becomes an empty string, so the caller always gets a
            // one-row result.
            return new ExplainResultSet(explainText);
        } finally {
            // Runs even if finishing the trace throws, so the statement never keeps a stale
            // explain state.
            clearExplainState(dStatement);
        }
    }

    public static String currentThreadName() {
        return Thread.currentThread().getName();
    }

    public static ExplainSupport getExplainState(IDataStatement dStatement) {
        if (dStatement == null || dStatement.getStateStore() == null) {
            return null;
        }
        // Looks only at the root store, so statements that share a root see the same state. A
        // value of any other type under the key counts as no state.
        Object state = dStatement.getStateStore().getRootStateStore().get(STATE_STORE_KEY);
        return state instanceof ExplainSupport ? (ExplainSupport) state : null;
    }

    public static void setExplainState(IDataStatement dStatement, ExplainSupport state) {
        if (dStatement == null || dStatement.getStateStore() == null) {
            return;
        }
        dStatement.getStateStore().getRootStateStore().put(STATE_STORE_KEY, state);
    }

    public static void clearExplainState(IDataStatement dStatement) {
        if (dStatement == null || dStatement.getStateStore() == null) {
            return;
        }
        dStatement.getStateStore().getRootStateStore().remove(STATE_STORE_KEY);
    }

    public static boolean isExplainActive(IDataStatement dStatement) {
        return getExplainState(dStatement) != null;
    }

    public static boolean isAnalyzeMode(IDataStatement dStatement) {
        ExplainSupport state = getExplainState(dStatement);
        return state != null && state.analyze;
    }

    /**
     * True when the parsed statement's table tree contains a table that SystemCatalog identifies
     * as a system table.
     */
    public static boolean parserReferencesSourceTable(SqlParser parser) {
        if (parser == null) {
            return false;
        }
        SqlStatement stmt = parser.getStatement();
        return stmt != null && tableReferencesSourceTable(stmt.getTable());
    }

    /**
     * Walks nested joins and subqueries recursively, then follows the join chain. For example, in
     * a query whose first table is a subquery over ordinary tables and whose join is a system
     * table, the subquery returns false and the join check returns true.
     */
    private static boolean tableReferencesSourceTable(SqlTable table) {
        if (table == null) {
            return false;
        }
        if (table.isNestedJoinTable()) {
            if (tableReferencesSourceTable(table.getNestedJoin())) {
                return true;
            }
        } else if (table.isNestedQueryTable()) {
            SqlQueryStatement query = table.getQuery();
            if (tableReferencesSourceTable(query == null ? null : query.getTable())) {
                return true;
            }
        } else if (SystemCatalog.isSystemTable(table.getCatalog(), table.getSchema(), table.getName())) {
            return true;
        }
        if (table.hasJoin()) {
            return tableReferencesSourceTable(table.getJoin().getTable());
        }
        return false;
    }

    /**
     * Rewrites a "SELECT *" query into an explicit column list when the
     * connection has ExpandAsteriskColumn enabled.
     */
    public static void expandAsteriskColumns(IDataStatement dStatement) throws Exception {
        if (dStatement == null || dStatement.getQuery() == null) {
            return;
        }
        SQLQuery sourceQuery = dStatement.getQuery();
        SqlParser parser = sourceQuery.getQuery();
        if (parser == null || parser.getSelect() == null || !parser.getSelect().isAsteriskQuery()) {
            return;
        }
        IDataConnection conn = dStatement.getConnection();
        // Only ConnectionSettings connections carry the ExpandAsteriskColumn option; any other
        // connection leaves the query as it is.
        if (!(conn instanceof ConnectionSettings)) {
            return;
        }
        ConnectionSettings settings = (ConnectionSettings) conn;
        if (!settings.getBooleanOption(DbOptions.ExpandAsteriskColumn, false)) {
            return;
        }
        SqlParser expanded = AsteriskExpander.expand(parser, settings.getMetadataSource());
        // The query is replaced only when the expander returns a different parser, and the
        // original command type is kept.
        if (expanded != null && !expanded.equals(parser)) {
            dStatement.setQuery(new SQLQuery(expanded, sourceQuery.getCommandType()));
        }
    }

    /**
     * Builds the column metadata of the select list without running the query. For a source table
     * it first uses the connection's real columns. If that gives nothing or throws, it falls back
     * to names taken only from the parse. With no select statement it returns an empty array.
     */
    public static ColumnInfo[] getExplainColumns(IDataStatement dStatement) {
        ColumnInfo[] cols = new ColumnInfo[0];
        if (dStatement == null || dStatement.getQuery() == null || dStatement.getQuery().getQuery() == null || dStatement.getQuery().getQuery().getSelect() == null) {
            return cols;
        }
        SqlSelectStatement selectStmt = (SqlSelectStatement) dStatement.getQuery().getQuery().getSelect();
        SqlCollection colCollection = selectStmt.getColumns();
        try {
            SqlTable table = selectStmt.getTable();
            IDataConnection dataConnection = dStatement.getConnection();
            if (table != null && table.isSourceTable() && dataConnection != null) {
                ColumnInfo[] connCols = dataConnection.getColumns(table.getCatalog(), table.getSchema(), table.getName());
                if (connCols != null && connCols.length > 0) {
                    // An empty select list returns every connection column as it is.
                    if (colCollection == null || colCollection.size() <= 0) {
                        return connCols;
                    }
                    List<ColumnInfo> projectedCols = new ArrayList<>();
                    // Ordinals run across the whole projection. For example, SELECT id, * on a
                    // table with columns id and name gives id at 0, id at 1 and name at 2.
                    int ordinal = 0;
                    for (int i = 0; i < colCollection.size(); i++) {
                        SqlColumn colInfo = (SqlColumn) colCollection.get(i);
                        if ((colInfo instanceof SqlWildcardColumn) || SqlColumnUtils.equalsIgnoreCaseNullSafe(colInfo.getColumnName(), "*")) {
                            for (int j = 0; j < connCols.length; j++) {
                                projectedCols.add(MetaInfo.createFrom(ordinal++, table.getName(), table.getAlias(), connCols[j].getColumnName(), connCols[j].getColumnName(), connCols[j]));
                            }
                        } else {
                            ColumnInfo entry = null;
                            for (int j2 = 0; j2 < connCols.length; j2++) {
                                ColumnInfo connCol = connCols[j2];
                                // Matches by column name or column alias, ignoring case, and takes
                                // the first match.
                                if (SqlColumnUtils.equalsIgnoreCaseNullSafe(connCol.getColumnName(), colInfo.getColumnName()) || SqlColumnUtils.equalsIgnoreCaseNullSafe(connCol.getColumnAlias(), colInfo.getColumnName())) {
                                    entry = connCol;
                                    break;
                                }
                            }
                            if (entry == null) {
                                // A selected column the connection does not know, such as an
                                // expression, still gets a placeholder entry so the projection
                                // keeps its shape.
                                entry = new ColumnInfo(colInfo.getColumnName(), colInfo.getAlias());
                            }
                            projectedCols.add(MetaInfo.createFrom(ordinal++, table.getName(), table.getAlias(), colInfo.getColumnName(), colInfo.getAlias(), entry));
                        }
                    }
                    return projectedCols.toArray(new ColumnInfo[projectedCols.size()]);
                }
            }
        } catch (Exception ex) {
        }
        if (colCollection != null && colCollection.size() > 0) {
            cols = new ColumnInfo[colCollection.size()];
            for (int i2 = 0; i2 < colCollection.size(); i2++) {
                SqlColumn colInfo2 = (SqlColumn) colCollection.get(i2);
                // Each fallback column gets its position as ordinal and is qualified with its
                // table's name and alias when the parser resolved one.
                ColumnInfo nci = new ColumnInfo(colInfo2.getColumnName(), colInfo2.getAlias());
                ColumnInfo dci = new ColumnInfo(i2, nci);
                SqlTable table2 = colInfo2.getTable();
                if (table2 != null) {
                    dci = new ColumnInfo(i2, table2.getName(), table2.getAlias(), dci);
                }
                cols[i2] = dci;
            }
        }
        return cols;
    }

    /**
     * Executes the query with the explain state suspended to read the column
     * metadata of its result. Returns an empty array if that fails.
     */
    public static ColumnInfo[] probeColumns(IDataAccess access, IDataStatement dStatement, QueryParameterCollection params, int options) {
        if (access == null || dStatement == null || dStatement.getStateStore() == null) {
            return new ColumnInfo[0];
        }
        ColumnInfo[] cols = null;
        // Saved first and restored in finally, so the caller's explain state survives even when
        // the probe throws.
        ExplainSupport savedState = getExplainState(dStatement);
        try {
            clearExplainState(dStatement);
            // Adds bit 2 to the options unless ExecStyle already reports them as silent.
            int probeOptions = ExecStyle.isSilent(options) ? options : options | 2;
            IResultSet probeResult = null;
            try {
                probeResult = access.executeQuery(dStatement, params, probeOptions);
                if (probeResult != null && probeResult.getMetadata() != null) {
                    cols = probeResult.getMetadata();
                }
            } finally {
                if (probeResult != null) {
                    // The probe result is closed as soon as its metadata has been read, including
                    // when reading fails.
                    probeResult.close();
                }
            }
        } catch (Exception ignored) {
        } finally {
            setExplainState(dStatement, savedState);
        }
        return cols != null ? cols : new ColumnInfo[0];
    }

    public static int getEmulatedRowCount(IDataStatement dStatement) {
        if (dStatement == null || dStatement.getStateStore() == null) {
            return DEFAULT_ROW_COUNT;
        }
        ExplainSupport state = getExplainState(dStatement);
        return state == null ? DEFAULT_ROW_COUNT : state.emulatedRowCount;
    }

    /**
     * Builds an emulated result set with {@code EmulatedRowCount} rows (default 10).
     * The columns come from the parsed query or from a metadata probe; which one
     * is tried first depends on the explain state.
     */
    public static IResultSet executeEmulated(IDataStatement dStatement, IDataAccess access, QueryParameterCollection params, int options) throws Exception {
        boolean probeMode = false;
        if (dStatement != null && dStatement.getStateStore() != null) {
            ExplainSupport state = getExplainState(dStatement);
            probeMode = state != null && state.explainOnly;
        }
        ColumnInfo[] cols = null;
        if (probeMode) {
            cols = probeColumns(access, dStatement, params, options);
            if (cols == null || cols.length == 0) {
                cols = getExplainColumns(dStatement);
            }
        } else {
            cols = getExplainColumns(dStatement);
            if (cols == null || cols.length == 0) {
                cols = probeColumns(access, dStatement, params, options);
            }
        }
        // Falls back to 10 when the statement has no explain state.
        int rowCount = getEmulatedRowCount(dStatement);
        if (rowCount > 0) {
            ExecModel.getTracer(dStatement).traceEvent(LogMessage.of("Emulated data source result with " + rowCount + " rows"), TraceLevel.INFO);
        }
        return new EmulatedResultSet(cols, rowCount);
    }

    /**
     * FORMAT takes precedence over the file name. An unrecognised FORMAT value such as "text" or
     * "csv" gives TEXT and is not checked against the extension.
     */
    private static OutputFormat formatFromSettings(SqlExplainStatement s) {
        if (s == null) return OutputFormat.TEXT;
        String fmt = s.getSetting("FORMAT");
        if (fmt != null) {
            if (SqlColumnUtils.equalsIgnoreCaseNullSafe("json", fmt)) return OutputFormat.JSON;
            if (SqlColumnUtils.equalsIgnoreCaseNullSafe("xml", fmt)) return OutputFormat.XML;
            if (SqlColumnUtils.equalsIgnoreCaseNullSafe("html", fmt)) return OutputFormat.HTML;
            return OutputFormat.TEXT;
        }
        // FORMAT is absent; derive from the target path's extension.
        return formatFromFileName(s.getSetting("FileName"));
    }

    /**
     * Maps a file extension to an OutputFormat. {@code null}, an empty string, or
     * any unrecognized extension falls back to TEXT.
     */
    private static OutputFormat formatFromFileName(String path) {
        if (SqlColumnUtils.isNullOrEmpty(path)) {
            return OutputFormat.TEXT;
        }
        // Uses the last dot, so "plan.v2.JSON" has the extension "JSON" and maps to JSON.
        int dot = path.lastIndexOf('.');
        if (dot < 0) {
            return OutputFormat.TEXT;
        }
        String ext = path.substring(dot + 1);
        if (SqlColumnUtils.equalsIgnoreCaseNullSafe(ext, "json")) {
            return OutputFormat.JSON;
        }
        if (SqlColumnUtils.equalsIgnoreCaseNullSafe(ext, "xml")) {
            return OutputFormat.XML;
        }
        if (SqlColumnUtils.equalsIgnoreCaseNullSafe(ext, "html") || SqlColumnUtils.equalsIgnoreCaseNullSafe(ext, "htm")) {
            return OutputFormat.HTML;
        }
        if (SqlColumnUtils.equalsIgnoreCaseNullSafe(ext, "txt")) {
            return OutputFormat.TEXT;
        }
        return OutputFormat.TEXT;
    }

    private static String getFileName(SqlExplainStatement s) {
        if (s == null) return "";
        String fn = s.getSetting("FileName");
        return fn != null ? fn : "";
    }

    /**
     * An empty or missing value gives 10. A non-numeric value such as "ten", or a value of zero or
     * less such as "0", is turned into an error through ErrorFactory.
     */
    private static int parseEmulatedRowCount(SqlExplainStatement s) throws Exception {
        if (s == null) {
            return DEFAULT_ROW_COUNT;
        }
        String v = s.getSetting("EmulatedRowCount");
        if (SqlColumnUtils.isNullOrEmpty(v)) {
            return DEFAULT_ROW_COUNT;
        }
        int parsed;
        try {
            parsed = Integer.parseInt(v);
        } catch (Exception ex) {
            throw ErrorFactory.create(new ErrorRecord("Invalid EmulatedRowCount value '" + v + "': expected a positive integer."));
        }
        if (parsed <= 0) {
            throw ErrorFactory.create(new ErrorRecord("Invalid EmulatedRowCount value '" + v + "': must be a positive integer."));
        }
        return parsed;
    }

    /**
     * Picks the tracer class from the format, with XML as the fallback. The tracer is enabled only
     * in ANALYZE mode.
     */
    public QueryLog createFormatter() {
        AbstractQueryTracer t;
        switch (format) {
            case JSON:
                t = new Tracer(-1, fileName, true);
                break;
            case TEXT:
                t = new ExplainTracer(-1, fileName, true);
                break;
            case HTML:
                t = new HtmlQueryTracer(-1, fileName, true);
                break;
            case XML:
            default:
                t = new XmlQueryTracer(-1, fileName, true);
                break;
        }
        t.setEnabled(analyze);
        return t;
    }

    /**
     * A one-row result with a single VARCHAR column named EXPLAIN that holds the whole explain
     * text.
     */
    static class ExplainResultSet extends EmulatedResultSet {
        private String text;

        public ExplainResultSet(String text) {
            super(buildColumns(text), 1);
            this.text = text;
        }

        private static ColumnInfo[] buildColumns(String explainText) {
            // The column size is the text length, with a minimum of 1 so that empty text still
            // gives a valid size.
            int len = explainText == null ? 1 : explainText.length();
            if (len <= 0) {
                len = 1;
            }
            ColumnInfo base = new ColumnInfo("EXPLAIN", Types.VARCHAR, len);
            ColumnInfo mapped = MetaInfo.createFrom(0, "EXPLAIN", "EXPLAIN", "EXPLAIN", "EXPLAIN", base);
            return new ColumnInfo[]{mapped};
        }

        @Override
        protected Object getValue(int colIndex, String colName, int colOrd, int currentRow) {
            // Returns the same text for every row and column index, which is correct here because
            // there is exactly one cell.
            return this.text;
        }

    }

    /**
     * The engine's name for isExplainActive.
     */
    public static boolean isExplain(IDataStatement dStatement) {
        return isExplainActive(dStatement);
    }

    /**
     * Strict means evaluation and execution errors propagate, as they do in analyze mode.
     */
    public static boolean isStrict(IDataStatement dStatement) {
        return isAnalyzeMode(dStatement);
    }

    /**
     * The engine's name for parserReferencesSourceTable.
     */
    public static boolean isExplainQuery(SqlParser parser) {
        return parserReferencesSourceTable(parser);
    }
}
