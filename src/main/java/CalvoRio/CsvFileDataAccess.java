/*
 * The path is worked out again on every call, so changes to the options or the file path take
 * effect at once. Each operation reads a file whole, then either rewrites it whole or appends rows
 * to it. executeQuery picks the work by the class of the parsed statement. canExecute tells the
 * engine which SELECTs select can answer by itself, and the engine computes the rest over the
 * rows. connect only checks that the path exists, so the options or the path must be set before
 * it.
 */
package CalvoRio;

import cdata.sql.AlterTableAction;
import cdata.sql.CatalogInfo;
import cdata.sql.ColumnInfo;
import cdata.sql.ForeignKeyInfo;
import cdata.sql.IDataAccess;
import cdata.sql.IDataConnection;
import cdata.sql.IDataStatement;
import cdata.sql.IQueryEvaluationResult;
import cdata.sql.IResultSet;
import cdata.sql.IndexInfo;
import cdata.sql.PreparedResult;
import cdata.sql.PrimaryKeyInfo;
import cdata.sql.QueryParameter;
import cdata.sql.QueryParameterCollection;
import cdata.sql.ResultInfo;
import cdata.sql.SQLQuery;
import cdata.sql.SchemaInfo;
import cdata.sql.SpInfo;
import cdata.sql.SpParameterInfo;
import cdata.sql.SqlAlterOptions;
import cdata.sql.SqlAlterTableStatement;
import cdata.sql.SqlColumn;
import cdata.sql.SqlColumnDefinition;
import cdata.sql.SqlCreateTableStatement;
import cdata.sql.SqlDropStatement;
import cdata.sql.SqlExpression;
import cdata.sql.SqlGeneralColumn;
import cdata.sql.SqlInsertStatement;
import cdata.sql.SqlSelectStatement;
import cdata.sql.SqlStatement;
import cdata.sql.SqlValue;
import cdata.sql.SqlValueExpression;
import cdata.sql.SqlWildcardColumn;
import cdata.sql.TableInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.csv.CSVRecord;

/**
 * A data source over CSV files: the path is a folder, where each *.csv file is a table named
 * after the file, or one file, the only table. The first line of a file holds the column names;
 * every value is text. A SELECT reads the rows of one file; CREATE TABLE, DROP TABLE, ALTER TABLE
 * (add or drop a column) and INSERT write the files. The options give the delimiter, whether a
 * written file starts with a byte order mark, the file name when no path is set, and the date
 * formats written values take.
 */
public class CsvFileDataAccess implements IDataAccess {
    /**
     * Matched against lower-cased file names when tables are listed, so A.CSV counts; a new
     * table's file gets it appended as written.
     */
    private static final String EXTENSION = ".csv";
    /**
     * Stripped from the first cell of a file that is read, and written at the start of a file that
     * is rewritten whole when the byte-order-mark option is on.
     */
    private static final char BOM = '\uFEFF';

    /**
     * Handed to each statement; when it is null, the options stand in for it.
     */
    private IDataConnection connection;
    private CsvConnectionOptions options;
    /**
     * When not empty, this takes priority over the file name option.
     */
    private String filePath;

    public CsvFileDataAccess(IDataConnection connection) {
        this.connection = connection;
    }

    public void setOptions(CsvConnectionOptions options) {
        this.options = options;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    private String option(String name) {
        return options == null ? null : options.getConnectionProperty(name);
    }

    private File path() {
        // Null when neither the path nor the option is set; only testConnection checks for that,
        // and every other caller expects a path.
        String path = StringUtils.isNullOrEmpty(filePath) ? option(CsvDataConnection.FILENAME) : filePath;
        return path == null ? null : new File(path);
    }

    /**
     * The folder holding the tables: the path itself, or the folder of a single file.
     */
    private File folder() {
        File path = path();
        // For data/a.csv this is the absolute data folder; a path that does not exist is not a
        // directory either, so it also gets its parent.
        return path.isDirectory() ? path : path.getAbsoluteFile().getParentFile();
    }

    private CSVFormat format() {
        String delimiter = option(CsvDataConnection.DELIMITER);
        // An empty delimiter means a comma. Records end in a bare newline, which endsWithNewline
        // relies on when rows are appended.
        return CSVFormat.DEFAULT.builder().setDelimiter(StringUtils.isNullOrEmpty(delimiter) ? "," : delimiter)
                .setRecordSeparator("\n").get();
    }

    /**
     * The files that are tables: every *.csv file of the folder, by name, or the single file.
     */
    private List<File> tableFiles() {
        List<File> files = new ArrayList<File>();
        File path = path();
        if (path.isDirectory()) {
            File[] found = path.listFiles((dir, name) -> name.toLowerCase().endsWith(EXTENSION));
            // listFiles gives null when the folder cannot be read; that case lists no tables.
            if (found != null) {
                // Sorting by path keeps the table order the same on each call.
                java.util.Arrays.sort(found);
                for (File file : found) {
                    files.add(file);
                }
            }
        } else if (path.isFile()) {
            // A single file is the table whatever its extension.
            files.add(path);
        }
        return files;
    }

    private static String tableName(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name such as .csv whole; a.b.csv gives the table a.b.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * The file of an existing table, or, when create is set, the file a new table gets.
     */
    private File tableFile(String table, boolean create) throws Exception {
        // Compared ignoring case; if two files differ only in case, the first in sorted order
        // wins.
        for (File file : tableFiles()) {
            if (StringUtils.equalsIgnoreCase(tableName(file), table)) {
                return file;
            }
        }
        if (create) {
            return new File(folder(), table + EXTENSION);
        }
        throw new Exception("The table " + table + " is not found.");
    }

    /**
     * The header and rows of a file.
     */
    private List<List<String>> read(File file) throws Exception {
        List<List<String>> rows = new ArrayList<List<String>>();
        // Files are read as UTF-8, so a byte order mark arrives as the single character U+FEFF.
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
             CSVParser parser = CSVParser.parse(reader, format())) {
            for (CSVRecord record : parser) {
                List<String> row = new ArrayList<String>();
                for (String value : record) {
                    row.add(value);
                }
                // Only the first record can carry the mark; removing it lets the first header name
                // match a column name.
                if (rows.isEmpty() && !row.isEmpty() && row.get(0).length() > 0 && row.get(0).charAt(0) == BOM) {
                    row.set(0, row.get(0).substring(1));
                }
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * Writes the rows, the header first, to the file; append adds them after what the file holds.
     */
    private void write(File file, List<List<String>> rows, boolean append) throws Exception {
        // Appended rows never get a mark, since it belongs only at the start of a file.
        boolean bom = !append && StringUtils.toBoolean(option(CsvDataConnection.OUTPUT_BOM), false);
        // With append false the stream empties the file before anything is written.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, append), StandardCharsets.UTF_8);
             CSVPrinter printer = new CSVPrinter(writer, format())) {
            if (bom) {
                // Written straight to the writer before the printer prints, so the mark comes
                // before the header.
                writer.write(BOM);
            }
            // Checked before anything is printed. Without this, a file whose last line has no
            // newline would get the first new row joined onto that line.
            if (append && !endsWithNewline(file)) {
                printer.println();
            }
            for (List<String> row : rows) {
                printer.printRecord(row);
            }
        }
    }

    /**
     * Whether an empty file, or one whose last line is ended, so appended rows start a line.
     */
    private static boolean endsWithNewline(File file) throws Exception {
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            // An empty file has no line to end, so rows can be appended at once.
            if (raf.length() == 0) {
                return true;
            }
            raf.seek(raf.length() - 1);
            return raf.read() == '\n';
        }
    }

    /**
     * The text a value is written as: dates take the first of the preferred date formats.
     */
    private String toText(Object value) {
        if (value == null) {
            return "";
        }
        // The option is a semicolon-separated list; for yyyy-MM-dd;MM/dd/yyyy, dates are written
        // as yyyy-MM-dd.
        String formats = option(CsvDataConnection.PREFERRED_DATE_FORMATS);
        if (value instanceof Date && !StringUtils.isNullOrEmpty(formats)) {
            return new SimpleDateFormat(formats.split(";")[0].trim()).format((Date) value);
        }
        // Other values, and dates when no format is set, are written with toString; null is
        // written as the empty string.
        return value.toString();
    }

    @Override
    public void connect() throws Exception {
        testConnection();
    }

    @Override
    public void disconnect() throws Exception {
    }

    /**
     * Fails with a ConnectionTestException when the path is unset or names nothing.
     */
    @Override
    public void testConnection() throws Exception {
        File path = path();
        if (path == null || !path.exists()) {
            // The message tells an unset path apart from a path that names nothing.
            throw new ConnectionTestException("Test Connection: the CSV path " + (path == null ? "is not set." : path + " does not exist."));
        }
    }

    @Override
    public void reset() throws Exception {
    }

    /**
     * Files are written at once: there are no transactions.
     */
    @Override
    public boolean getAutoCommit() throws Exception {
        return true;
    }

    @Override
    public void setAutoCommit(boolean autoCommit) throws Exception {
    }

    @Override
    public void beginTransaction() throws Exception {
    }

    @Override
    public void commitTransaction() throws Exception {
    }

    @Override
    public void rollbackTransaction() throws Exception {
    }

    @Override
    public int getIsolationLevel() throws Exception {
        // -1 stands for no isolation level, since there are no transactions.
        return -1;
    }

    @Override
    public void setIsolationLevel(int level) throws Exception {
    }

    @Override
    public CatalogInfo[] getCatalogs() throws Exception {
        // Tables carry no catalog or schema, so none are listed.
        return new CatalogInfo[0];
    }

    @Override
    public SchemaInfo[] getSchemas(String catalogName) throws Exception {
        return new SchemaInfo[0];
    }

    @Override
    public TableInfo[] getTables(String catalogName, String schemaName, String tableName, String[] tableTypes) throws Exception {
        List<TableInfo> tables = new ArrayList<TableInfo>();
        // Null types ask for every table; otherwise TABLE must be among them, ignoring case, so a
        // request for VIEW alone finds nothing.
        boolean asked = tableTypes == null;
        for (int i = 0; tableTypes != null && i < tableTypes.length; i++) {
            asked |= StringUtils.equalsIgnoreCase(tableTypes[i], "TABLE");
        }
        // Every file is a table: asking for views or other types finds none.
        for (File file : asked ? tableFiles() : new ArrayList<File>()) {
            String name = tableName(file);
            // The name is compared whole, ignoring case, so a pattern such as a% only matches a
            // table literally named that.
            if (tableName == null || StringUtils.equalsIgnoreCase(name, tableName)) {
                tables.add(new TableInfo(null, null, name, "TABLE", null, null, false, null));
            }
        }
        return tables.toArray(new TableInfo[0]);
    }

    @Override
    public ColumnInfo[] getColumns(String catalogName, String schemaName, String tableName, String columnName) throws Exception {
        List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
        // Null types mean every file that matches the name is read for its header.
        for (TableInfo table : getTables(catalogName, schemaName, tableName, null)) {
            List<List<String>> rows = read(tableFile(table.getTableName(), false));
            // An empty file has no header, so it yields no columns.
            List<String> header = rows.isEmpty() ? new ArrayList<String>() : rows.get(0);
            for (int i = 0; i < header.size(); i++) {
                String name = header.get(i);
                if (columnName == null || StringUtils.equalsIgnoreCase(name, columnName)) {
                    // The ordinal is the 0-based position in the header.
                    columns.add(column(i, table.getTableName(), name));
                }
            }
        }
        return columns.toArray(new ColumnInfo[0]);
    }

    private static ColumnInfo column(int ordinal, String table, String name) {
        // Every column is VARCHAR of size 2000, since all values are text.
        return new ColumnInfo(ordinal, null, null, table, name, Types.VARCHAR, 2000, 0, 0,
                false, true, false, false, false, false, false, null, null, null);
    }

    @Override
    public PrimaryKeyInfo[] getPrimaryKeys(String catalogName, String schemaName, String tableName) throws Exception {
        return new PrimaryKeyInfo[0];
    }

    @Override
    public ForeignKeyInfo[] getForeignKeys(String catalogName, String schemaName, String tableName, int direction) throws Exception {
        return new ForeignKeyInfo[0];
    }

    @Override
    public IndexInfo[] getIndexes(String catalogName, String schemaName, String tableName) throws Exception {
        return new IndexInfo[0];
    }

    @Override
    public SpInfo[] getProcedures(String catalogName, String schemaName, String procedureName) throws Exception {
        return new SpInfo[0];
    }

    @Override
    public SpParameterInfo[] getProcedureParameters(String catalogName, String schemaName, String procedureName) throws Exception {
        return new SpParameterInfo[0];
    }

    @Override
    public SpInfo[] getFunctions(String catalogName, String schemaName, String functionName) throws Exception {
        return new SpInfo[0];
    }

    @Override
    public SpParameterInfo[] getFunctionParameters(String catalogName, String schemaName, String functionName) throws Exception {
        return new SpParameterInfo[0];
    }

    @Override
    public IDataStatement createStatement(SQLQuery query) throws Exception {
        // With no connection, the options are passed to the statement instead.
        return new RealDbStatement(connection == null ? options : connection, query);
    }

    @Override
    public PreparedResult prepareQuery(IDataStatement statement) throws Exception {
        return null;
    }

    /**
     * Runs a SELECT of one file (its columns or *, and its LIMIT), CREATE TABLE, DROP TABLE, ALTER
     * TABLE adding or dropping columns, and INSERT of value rows. Other statements fail.
     */
    @Override
    public IResultSet executeQuery(IDataStatement statement, QueryParameterCollection parameters, int resultOptions) throws Exception {
        SqlStatement stmt = statement.getQuery().getQuery().getStatement();
        if (stmt instanceof SqlSelectStatement) {
            return select((SqlSelectStatement) stmt);
        }
        if (stmt instanceof SqlCreateTableStatement) {
            // Only the column names are kept; the declared types are dropped, because every value
            // is text.
            List<String> header = new ArrayList<String>();
            for (SqlColumnDefinition definition : ((SqlCreateTableStatement) stmt).getColumnDefinitions()) {
                header.add(definition.ColumnName);
            }
            List<List<String>> rows = new ArrayList<List<String>>();
            rows.add(header);
            // The exists check also catches a file in the folder that tableFiles skips, as happens
            // when the path names a single file.
            if (getTables(null, null, stmt.getTableName(), null).length > 0 || tableFile(stmt.getTableName(), true).exists()) {
                throw new Exception("The table " + stmt.getTableName() + " already exists.");
            }
            // The new file holds only the header line.
            write(tableFile(stmt.getTableName(), true), rows, false);
            return new UpdateResult(0, null);
        }
        if (stmt instanceof SqlDropStatement) {
            // Without IF EXISTS, tableFile throws for a missing table; with it, a missing table
            // passes quietly.
            if (!((SqlDropStatement) stmt).getDropIfExist()) {
                tableFile(stmt.getTableName(), false);
            }
            // Each table whose name matches, ignoring case, has its file deleted.
            for (TableInfo table : getTables(null, null, stmt.getTableName(), null)) {
                tableFile(table.getTableName(), false).delete();
            }
            return new UpdateResult(0, null);
        }
        if (stmt instanceof SqlAlterTableStatement) {
            return alter(stmt.getTableName(), ((SqlAlterTableStatement) stmt).getAlterTableAction());
        }
        if (stmt instanceof SqlInsertStatement) {
            return insert((SqlInsertStatement) stmt, parameters);
        }
        // The error quotes the statement's text as it was given.
        throw new Exception("The CSV source does not run this statement: " + statement.getQuery().getQuery().getOriginal());
    }

    /**
     * Complete for a statement other than a SELECT and for a SELECT select reads itself; None for
     * any other, which the engine computes over the file's rows.
     */
    IQueryEvaluationResult canExecute(SQLQuery query) {
        SqlStatement stmt = query.getQuery().getStatement();
        // Complete tells the engine this source runs the statement itself; None leaves the SELECT
        // for the engine to compute.
        return new DefaultQueryEvaluationResult(!(stmt instanceof SqlSelectStatement) || isPlain((SqlSelectStatement) stmt)
                ? ResultInfo.Complete : ResultInfo.None);
    }

    /**
     * A SELECT of columns (unnamed, or *) of one file, with at most a LIMIT.
     */
    private static boolean isPlain(SqlSelectStatement select) {
        for (SqlColumn column : select.getColumns()) {
            // An alias is refused because select names each column by its header.
            if (!(column instanceof SqlGeneralColumn || column instanceof SqlWildcardColumn) || column.hasAlias()) {
                return false;
            }
        }
        // A LIMIT is the only clause allowed; any condition, grouping, HAVING, ordering, join,
        // DISTINCT or positive offset makes the SELECT not plain.
        return !(select.getCriteria() != null || select.getGroupBy() != null && select.getGroupBy().size() > 0
                || select.getHavingClause() != null || select.getOrderBy() != null && select.getOrderBy().size() > 0
                || select.getJoins() != null && select.getJoins().size() > 0 || select.isDistinct() || select.getOffset() > 0);
    }

    /**
     * Reads one file whole; what a file cannot answer (conditions, grouping, ordering, joins,
     * DISTINCT, an offset, select items other than its columns) fails here rather than giving rows
     * the query did not ask for, and is left to the engine by canExecute.
     */
    private IResultSet select(SqlSelectStatement select) throws Exception {
        if (!isPlain(select)) {
            // This guards direct calls, because canExecute already routes such queries to the
            // engine.
            throw new Exception("The CSV source reads whole files only: " + select);
        }
        String table = select.getTable().getName();
        List<List<String>> rows = read(tableFile(table, false));
        List<String> header = rows.isEmpty() ? new ArrayList<String>() : rows.get(0);
        List<Integer> indexes = new ArrayList<Integer>();
        List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
        for (SqlColumn column : select.getColumns()) {
            for (int i = 0; i < header.size(); i++) {
                // * adds every header column. A name adds each header cell equal to it, ignoring
                // case, so a repeated header name gives the column twice; a name the header lacks
                // adds nothing and raises no error.
                if ("*".equals(column.getColumnName()) || StringUtils.equalsIgnoreCase(header.get(i), column.getColumnName())) {
                    indexes.add(i);
                    // Result ordinals count the columns added so far, not positions in the header.
                    columns.add(column(columns.size(), table, header.get(i)));
                }
            }
        }
        // A negative limit reads every row and 0 reads none; LIMIT 2 over five data rows returns
        // the first two.
        int limit = select.getLimit();
        Vector result = new Vector();
        // r starts at 1 so the header is not read as data.
        for (int r = 1; r < rows.size() && (limit < 0 || result.size() < limit); r++) {
            List<String> row = rows.get(r);
            Vector values = new Vector();
            for (int i : indexes) {
                // A row shorter than the header gives null for its missing cells.
                values.add(i < row.size() ? row.get(i) : null);
            }
            result.add(values);
        }
        return ResultSetFactory.create(columns.toArray(new ColumnInfo[0]), result, 0);
    }

    private IResultSet alter(String table, AlterTableAction action) throws Exception {
        File file = tableFile(table, false);
        List<List<String>> rows = read(file);
        for (SqlColumnDefinition definition : action.getColumnDefinitions()) {
            if (action.getAlterOption() == SqlAlterOptions.ADD_COLUMN) {
                // The new column goes to the end of the header, and each data row gets an empty
                // cell to match.
                rows.get(0).add(definition.ColumnName);
                for (int r = 1; r < rows.size(); r++) {
                    rows.get(r).add("");
                }
            } else if (action.getAlterOption() == SqlAlterOptions.DROP_COLUMN) {
                // indexOf throws on an unknown column. The file stays as it was because nothing is
                // written until every definition is applied.
                int index = indexOf(rows.get(0), definition.ColumnName);
                for (List<String> row : rows) {
                    // Short rows that lack the cell are left as they are.
                    if (index < row.size()) {
                        row.remove(index);
                    }
                }
            } else {
                throw new Exception("The CSV source does not run ALTER TABLE " + action.getAlterOption() + ".");
            }
        }
        // The whole file is rewritten, and the byte order mark option applies again.
        write(file, rows, false);
        return new UpdateResult(0, null);
    }

    private static int indexOf(List<String> header, String column) throws Exception {
        for (int i = 0; i < header.size(); i++) {
            if (StringUtils.equalsIgnoreCase(header.get(i), column)) {
                return i;
            }
        }
        throw new Exception("The column " + column + " is not found.");
    }

    /**
     * Appends the value rows in the order of the file's header; a column the INSERT leaves out is
     * written empty.
     */
    private IResultSet insert(SqlInsertStatement insert, QueryParameterCollection parameters) throws Exception {
        File file = tableFile(insert.getTableName(), false);
        // A file with no lines has no header, so get(0) throws.
        List<String> header = read(file).get(0);
        List<List<String>> rows = new ArrayList<List<String>>();
        for (SqlExpression[] values : insert.getValues()) {
            String[] row = new String[header.size()];
            // Cells the INSERT does not set are written as empty strings.
            java.util.Arrays.fill(row, "");
            int i = 0;
            for (SqlColumn column : insert.getColumns()) {
                // Values go to the named columns by position: with header id,name,city, INSERT
                // (name,id) VALUES ('x','1') gives the row 1,x,empty. An unknown column throws.
                row[indexOf(header, column.getColumnName())] = toText(value(values[i++], parameters));
            }
            if (insert.getColumns().size() == 0) {
                // With no column list, values fill the header from the left; values beyond the
                // header are dropped and missing ones stay empty.
                for (i = 0; i < values.length && i < row.length; i++) {
                    row[i] = toText(value(values[i], parameters));
                }
            }
            rows.add(java.util.Arrays.asList(row));
        }
        write(file, rows, true);
        // The count is the number of value rows written.
        return new UpdateResult(rows.size(), null);
    }

    /**
     * A literal's value, or a parameter's value from the collection, matched by name without its
     * marker.
     */
    private static Object value(SqlExpression expr, QueryParameterCollection parameters) {
        if (expr instanceof SqlValueExpression && ((SqlValueExpression) expr).isParameter() && parameters != null) {
            // The marker is stripped from both sides, so @id, :id and id all match one another.
            String name = strip(((SqlValueExpression) expr).getParameterName());
            for (QueryParameter parameter : parameters) {
                if (StringUtils.equalsIgnoreCase(strip(parameter.getName()), name)) {
                    return parameter.getOriginalValue();
                }
            }
        }
        SqlValue value = expr.evaluate();
        // Literals are kept as their text; a null literal becomes null, which toText writes as
        // empty.
        return value == null || value.isNull() ? null : value.getValueAsString(null);
    }

    private static String strip(String name) {
        // Only one leading @, : or ? is removed, so @name gives name and a lone ? gives the empty
        // string.
        return name != null && name.length() > 0 && "@:?".indexOf(name.charAt(0)) >= 0 ? name.substring(1) : name;
    }

    @Override
    public void cancelQuery(IDataStatement statement) throws Exception {
    }

    @Override
    public IDataAccess getNext() throws Exception {
        // No further data access comes after this one.
        return null;
    }
}
