/*
 * Presents a CSV file store as an AbstractRealDbAccess connection by forwarding nearly every
 * operation to one CsvFileDataAccess. The constructor builds that delegate with
 * CsvConnectionOptions made from the given properties and, if present, the file path under the
 * "csv_filePath" key. Transactions, metadata queries, statement creation and execution all pass
 * straight through to the delegate. The driver-building, connection-string, query-modifier and
 * value-conversion hooks return null instead of doing work. Result-set transfer is handled by a
 * CsvResultSetWrapper that is created on the first transfer and then reused.
 */
package CalvoRio;

import cdata.sql.CatalogInfo;
import cdata.sql.ColumnInfo;
import cdata.sql.ForeignKeyInfo;
import cdata.sql.IDataAccess;
import cdata.sql.IDataConnection;
import cdata.sql.IDataStatement;
import cdata.sql.IQueryEvaluation;
import cdata.sql.IQueryEvaluationResult;
import cdata.sql.IResultSet;
import cdata.sql.IndexInfo;
import cdata.sql.PreparedResult;
import cdata.sql.PrimaryKeyInfo;
import cdata.sql.QueryParameterCollection;
import cdata.sql.RealDbOption;
import cdata.sql.ResultInfo;
import cdata.sql.SQLQuery;
import cdata.sql.SchemaInfo;
import cdata.sql.SpInfo;
import cdata.sql.SpParameterInfo;
import cdata.sql.SqlTable;
import cdata.sql.TableInfo;

import java.util.HashMap;
import java.util.Hashtable;

public class CsvDataConnection extends AbstractRealDbAccess implements IQueryEvaluation {

    /**
     * Property keys for CSV connections; of these, only CSV_FILE_PATH is read in this class.
     */
    public static final String PREFERRED_DATE_FORMATS = "preferreddateformats";
    public static final String FILENAME = "filename";
    public static final String CSV_FILE_PATH = "csv_filePath";
    public static final String CONNECTION = "_connection";
    public static final String DELIMITER = "delimiter";
    public static final String OUTPUT_BOM = "outputbom";

    /**
     * Always assigned by the constructor, so every forwarding method below can use it without a
     * null check.
     */
    private CsvFileDataAccess delegate;
    /**
     * Stays null until transferResultSet first needs it, then holds the same wrapper for every
     * later transfer.
     */
    private SessionAccess sqlTranslator;


    /**
     * Null or empty names give false; otherwise the match ignores case, so "csvrealdbdataaccess"
     * returns true because it equals the name getDataAccessName reports.
     */
    public static boolean isCsvDataAccess(String className){
        if(StringUtils.isNullOrEmpty(className)) {
            return false;
        }
        return StringUtils.equalsIgnoreCase(className, "CSVRealDbDataAccess");
    }

    public CsvDataConnection(IDataConnection dataConnection, Hashtable props){
        super(dataConnection);
        CsvFileDataAccess access = new CsvFileDataAccess(null);

        // The options see the full property table, not only the keys declared above.
        CsvConnectionOptions options = new CsvConnectionOptions(props, null);
        access.setOptions(options);

        // Without the key, no path is set here, and setFilePath can supply one later.
        if(props.containsKey(CSV_FILE_PATH)){
            access.setFilePath((String)props.get(CSV_FILE_PATH));
        }
        delegate = access;

    }

    //a set method used to set filePath
    public void setFilePath(String filePath){
        // Replaces whatever path the constructor took from the properties.
        delegate.setFilePath((filePath));
    }

    @Override
    public Hashtable getDriverProperties(){

        // Returns null rather than an empty table.
        return null;
    }

    @Override
    public RealDbOption getRealDbOptions(){
        RealDbOption option = new RealDbOption();

        // A new option object is built on every call, listing the statement kinds this connection
        // reports it can run.
        option.SqlCap = new String[] {"CREATE", "DROP", "ALTER", "INSERT", "BULKINSERT"};

        return option;
    }

    @Override
    public String getDataAccessName(){
        // Must match the string tested in isCsvDataAccess, or that check stops recognising this
        // class.
        return "CSVRealDbDataAccess";
    }

    /**
     * No driver handler is built; opening the connection is left to the delegate's connect.
     */
    @Override
    protected DriverHandler createDriver(String className, String connString, HashMap<String, String> props) throws Exception{
        return null;
    }

    @Override
    protected String buildConnectionString(HashMap<String, String> props) throws Exception{
        return null;
    }

    @Override
    public IDataAccess getNext() throws Exception{
        return delegate.getNext();
    }

    @Override
    protected QueryModifier createQueryModifier(){
        return null;
    }

    @Override
    public Object convertValue(Object value, int type, int objType) throws Exception{
        return null;
    }

    @Override
    public String getProviderName(){
        return "CSV";
    }

    @Override
    public void connect() throws Exception {
        delegate.connect( );
    }

    @Override
    public void disconnect() throws Exception {
        delegate.disconnect( );
    }

    @Override
    public void reset() throws Exception {
        delegate.reset( );
    }
    @Override
    public int getIsolationLevel() throws Exception {
        return delegate.getIsolationLevel();
    }

    @Override
    public void setAutoCommit(boolean autoCommit) throws Exception {
        delegate.setAutoCommit(autoCommit);
    }

    @Override
    public boolean getAutoCommit() throws Exception {
        return delegate.getAutoCommit();
    }

    @Override
    public void beginTransaction() throws Exception {
        delegate.beginTransaction();
    }

    @Override
    public void commitTransaction() throws Exception {
        delegate.commitTransaction();
    }

    @Override
    public void rollbackTransaction() throws Exception {
        delegate.rollbackTransaction();
    }

    @Override
    public CatalogInfo[] getCatalogs() throws Exception {
        return delegate.getCatalogs();
    }

    @Override
    public void setIsolationLevel(int level) throws Exception {
        delegate.setIsolationLevel(level);
    }

    @Override
    public SchemaInfo[] getSchemas(String catalog) throws Exception {
        return delegate.getSchemas(catalog);
    }

    @Override
    public TableInfo[] getTables(String catalog, String schema, String tableName, String[] tableType) throws Exception {
        return delegate.getTables(catalog, schema, tableName, tableType);
    }

    @Override
    public ColumnInfo[] getColumns(String catalog, String schema, String tableName, String columnName) throws Exception {
        return delegate.getColumns(catalog, schema, tableName, columnName);
    }

    @Override
    public ForeignKeyInfo[] getForeignKeys(String catalog, String schema, String table, int direction) throws Exception {
        return delegate.getForeignKeys(catalog, schema, table, direction );
    }

    @Override
    public PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String table) throws Exception {
        return delegate.getPrimaryKeys(catalog, schema, table);
    }

    @Override
    public IndexInfo[] getIndexes(String catalog, String schema, String table) throws Exception {
        return delegate.getIndexes(catalog, schema, table);
    }

    @Override
    public SpInfo[] getProcedures(String catalog, String schema, String procName) throws Exception {
        return delegate.getProcedures(catalog, schema, procName);
    }

    @Override
    public SpParameterInfo[] getProcedureParameters(String catalog, String schema, String procName) throws Exception {
        return delegate.getProcedureParameters(catalog, schema, procName);
    }

    @Override
    public SpInfo[] getFunctions(String catalog, String schema, String funcName) throws Exception {
        return delegate.getFunctions(catalog, schema, funcName);
    }

    @Override
    public SpParameterInfo[] getFunctionParameters(String catalog, String schema, String funcName) throws Exception {
        return delegate.getFunctionParameters(catalog, schema, funcName);
    }

    /**
     * The engine asks the source how much of a statement it runs: the connection's query evaluation
     * says, but what it calls complete the file access must also read itself.
     */
    @Override
    public void setConnection(IDataConnection conn) {
    }

    @Override
    public IQueryEvaluationResult canExecute(SQLQuery query) throws Exception {
        return canExecute(new ConnectionStatement(getConnection(), query));
    }

    @Override
    public IQueryEvaluationResult canExecute(IDataStatement statement) throws Exception {
        IQueryEvaluationResult result = ((ConnectionSettings) getConnection()).getQueryEvaluation().canExecute(statement);
        return result.getResultInfo() == ResultInfo.Complete ? delegate.canExecute(statement.getQuery()) : result;
    }

    @Override
    public IQueryEvaluationResult canExecuteCUD(SQLQuery query) throws Exception {
        return ((ConnectionSettings) getConnection()).getQueryEvaluation().canExecuteCUD(query);
    }

    @Override
    public IDataStatement createStatement(SQLQuery query) throws Exception {
        return delegate.createStatement(query);
    }

    @Override
    public PreparedResult prepareQuery(IDataStatement statement) throws Exception {
        return delegate.prepareQuery( statement);
    }

    @Override
    public IResultSet executeQuery(IDataStatement statement, QueryParameterCollection parameters, int limit) throws Exception {
        return delegate.executeQuery(statement, parameters, limit );
    }

    @Override
    public void cancelQuery(IDataStatement statement) throws Exception {
        delegate.cancelQuery(statement);
    }

    @Override
    public void testConnection() throws Exception {
        delegate.testConnection();
    }

    @Override
    public TransferResult transferResultSet(IResultSet resultSet, SqlTable table, TransferOptions options) throws Exception {
        if (sqlTranslator == null) {
            // The wrapper is given this connection, so transfers run against the same delegate the
            // other methods use.
            sqlTranslator = new CsvResultSetWrapper(this);
        }
        return sqlTranslator.transferResultSet(resultSet, table, options);

    }

}
