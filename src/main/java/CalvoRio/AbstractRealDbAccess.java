/*
 * Provides the shared JDBC implementation of a data-access layer. It opens a native
 * java.sql.Connection through a subclass-supplied DriverHandler, then reads catalog, schema,
 * table, column, key, index, procedure and function metadata into info objects. It also builds and
 * runs queries, procedure calls and batches, binds parameters with type coercion, and maps type
 * names and codes for DDL. Nearly every public method first checks getParent() and forwards to
 * that instance, so a child shares the parent's connection, options, batch manager and logging.
 * openConnection must run before queries, because it creates the driver, query modifier, rebuild
 * options and type list that later calls read.
 */
package CalvoRio;

import cdata.sql.CatalogInfo;
import cdata.sql.ColumnInfo;
import cdata.sql.DbOptions;
import cdata.sql.ForeignKeyInfo;
import cdata.sql.IBatchOperationMgr;
import cdata.sql.IDataAccess;
import cdata.sql.IDataConnection;
import cdata.sql.IDataStatement;
import cdata.sql.ILogMessageSupplier;
import cdata.sql.ILogModule;
import cdata.sql.ILogger;
import cdata.sql.IRealDbBulkCopy;
import cdata.sql.IRealDbDataAccess;
import cdata.sql.IResultSet;
import cdata.sql.ITransformEvents;
import cdata.sql.IndexInfo;
import cdata.sql.MetaInfo;
import cdata.sql.PreparedResult;
import cdata.sql.PrimaryKeyInfo;
import cdata.sql.QueryParameter;
import cdata.sql.QueryParameterCollection;
import cdata.sql.RealDbOption;
import cdata.sql.RebuildOptions;
import cdata.sql.SQLQuery;
import cdata.sql.SchemaInfo;
import cdata.sql.SourceDataTimeFormats;
import cdata.sql.SpInfo;
import cdata.sql.SpParameterInfo;
import cdata.sql.SqlBuilder;
import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlDropStatement;
import cdata.sql.SqlParser;
import cdata.sql.SqlQueryStatement;
import cdata.sql.SqlStatement;
import cdata.sql.SqlTable;
import cdata.sql.SqlTokenizer;
import cdata.sql.SqlWildcardColumn;
import cdata.sql.StatementType;
import cdata.sql.TableInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;

public abstract class AbstractRealDbAccess
  implements SessionAccess, IBatchOperationMgr, IDataAccess, IRealDbDataAccess
{
  /**
   * Same value as the initial isolationLevel field. getIsolationLevel returns that field when the
   * driver reports a level it does not map.
   */
  public static final int NOT_SET = -1;
  public static final int TYPE_BOOLEAN = 16;
  /**
   * Isolation constants used by getIsolationLevel and setIsolationLevel. Each maps to one
   * java.sql.Connection level: 256 to 1, 4096 to 2, 65536 to 4 and 1048576 to 8.
   */
  public static final int ISOLATION_READ_UNCOMMITTED = 256;
  public static final int ISOLATION_READ_COMMITTED = 4096;
  public static final int ISOLATION_REPEATABLE_READ = 65536;
  public static final int ISOLATION_SERIALIZABLE = 1048576;
  public static final int FLAG_BIT_24 = 16777216;
  /**
   * Codes for unsigned integer types. getTypeCodeByName, toUnsignedTypeCode, isUnsignedType,
   * isNumericType and getSqlTypeName all use these codes.
   */
  public static final int TYPE_UNSIGNED_TINYINT = 994;
  public static final int TYPE_UNSIGNED_SMALLINT = 1005;
  public static final int TYPE_UNSIGNED_INTEGER = 1004;
  public static final int TYPE_UNSIGNED_BIGINT = 995;
  /**
   * TYPE_VARIANT has the same value as ISOLATION_REPEATABLE_READ, so each constant only means
   * something in its own context. findDataType falls back from JSON or XML to VARIANT, and from
   * VARIANT to VARCHAR.
   */
  public static final int TYPE_VARIANT = 65536;
  public static final int TYPE_XML = 65537;
  public static final int TYPE_JSON = 65538;
  public static final String TYPE_NAME_TINYINT = "TINYINT";
  public static final String TYPE_NAME_UNSIGNED_TINYINT = "UNSIGNED TINYINT";
  public static final String TYPE_NAME_UNSIGNED_SMALLINT = "UNSIGNED SMALLINT";
  public static final String TYPE_NAME_UNSIGNED_INTEGER = "UNSIGNED INTEGER";
  public static final String TYPE_NAME_UNSIGNED_BIGINT = "UNSIGNED BIGINT";
  public static final String TYPE_NAME_VARBINARY = "VARBINARY";
  public static final String TYPE_NAME_CHAR = "CHAR";
  public static final String TYPE_NAME_VARIANT = "VARIANT";
  public static final String TYPE_NAME_XML = "XML";
  public static final String TYPE_NAME_JSON = "JSON";
  /**
   * findDataType treats TIMESTAMP_TZ and TIMESTAMP (93) as fallbacks for each other, and
   * isDateTimeType counts TIMESTAMP_TZ as a date-time type.
   */
  public static final int TYPE_TIMESTAMP_TZ = 132184;
  public static final String TYPE_NAME_TIMESTAMP_TZ = "TIMESTAMP_TZ";
  /**
   * Column names of the driver's column metadata table. readDriverColumns skips any result column
   * whose normalized name matches one of these case-insensitively. Every other column is copied
   * into each ColumnInfo's property list as a name and value pair.
   */
  public static final String[] SYSTEM_COLUMN_NAMES = {
    "catalogname", "schemaname", "tablename", "columnname", "datatype", "length", "datatype", "IsPseudoColumn".toLowerCase(), "ordinal", "numericprecision", "numericscale", "isgeneratedcolumn", "ishidden", "isnullable", "isreadonly", "iskey", "isautoincrement", "description" };
  /**
   * Same string as the key under which readColumnInfo, readMetaInfos and readColumnInfoWithTypes
   * store resolveLimit's result in the column property list.
   */
  public static final String EXTEND_DATA_TYPE_KEY = "RealDbExtendDataType";
  public static final String STORED_CHARSET_KEY = "StoredCharset";
  /**
   * Bit flags tested by supportsDml. They can be combined; for example 1 | 4 = 5 asks for both
   * INSERT and DELETE.
   */
  public static final int FLAG_INSERT = 1;
  public static final int FLAG_UPDATE = 2;
  public static final int FLAG_DELETE = 4;
  public static final int FLAG_BULK_UPSERT = 8;
  public static final int FLAG_MERGE = 16;
  /**
   * Bit flags tested by supportsDdl. checkTransferCapabilities passes 5 (CREATE and DROP), 6
   * (ALTER and DROP) and 7 (all three).
   */
  public static final int FLAG_CREATE = 1;
  public static final int FLAG_ALTER = 2;
  public static final int FLAG_DROP = 4;
  protected static final String TO_UPPER_OPTION = "ToUpper";
  protected static final String TO_LOWER_OPTION = "ToLower";
  /**
   * Per-instance UTC zone and calendar used by toUtc, fromUtc, convertTimestamp and readTimestamp.
   * convertTimestamp sets the calendar's time on every call, so UTC_CALENDAR is mutable state
   * shared by all conversions on this instance.
   */
  protected final TimeZone UTC_ZONE = TimeZone.getTimeZone("UTC");
  protected final Calendar UTC_CALENDAR = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
  public static final int OPTION_BIT_1 = 1;
  public static final int OPTION_BIT_2 = 2;
  public static final int OPTION_BIT_4 = 4;
  public static final int MODE_1 = 1;
  public static final int MODE_2 = 2;
  public static final int MODE_5 = 5;
  public static final int STATE_NONE = 0;
  public static final int STATE_1 = 1;
  public static final int STATE_2 = 2;
  public static final int STATE_4 = 4;
  public static final int LEVEL_1 = 1;
  public static final int LEVEL_2 = 2;
  /**
   * Unlike the constants around them, these statics are not final, so any code can reassign them.
   */
  public static int MODE_FIRST = 1;
  public static int MODE_SECOND = 2;
  public static int MODE_THIRD = 3;
  /**
   * Data-access name strings. getDataAccessName in this class returns the fixed text
   * RealDbDataAccess rather than any of these.
   */
  public static final String MYSQL_DATA_ACCESS_NAME = "MySQLDataAccess";
  public static final String ACCESS_DATA_ACCESS_NAME = "AccessDataAccess";
  public static final String CSV_REALDB_DATA_ACCESS_NAME = "CSVRealDbDataAccess";
  public static final String DRIVER_CSV_DATA_ACCESS_NAME = "CDATACSVDataAccess";
  public static final String DB2_DATA_ACCESS_NAME = "DB2DataAccess";
  public static final String DERBY_DATA_ACCESS_NAME = "DerbyDataAccess";
  public static final String INFORMIX_DATA_ACCESS_NAME = "InformixDataAccess";
  public static final String MARIADB_DATA_ACCESS_NAME = "MariaDBDataAccess";
  public static final String OFFICIAL_POSTGRESQL_DATA_ACCESS_NAME = "OfficialPostgreSQLDataAccess";
  public static final String ORACLE_DATA_ACCESS_NAME = "OracleDataAccess";
  public static final String POSTGRESQL_DATA_ACCESS_NAME = "PostgreSQLDataAccess";
  public static final String REDSHIFT_DATA_ACCESS_NAME = "RedShiftDataAccess";
  public static final String SQLANYWHERE_DATA_ACCESS_NAME = "SQLAnywhereDataAccess";
  public static final String SQLSERVER_DATA_ACCESS_NAME = "SQLServerDataAccess";
  public static final String SQLSTANDARD_DATA_ACCESS_NAME = "SQLStandardDataAccess";
  public static final String SQLITE_DATA_ACCESS_NAME = "SQLiteDataAccess";
  public static final String SINGLESTORE_DATA_ACCESS_NAME = "SingleStoreDataAccess";
  public static final String VERTICA_DATA_ACCESS_NAME = "VerticaDataAccess";
  public static final String DRIVER_ALLOYDB_DATA_ACCESS_NAME = "CDATAAlloyDBDataAccess";
  public static final String DRIVER_DATABRICKS_DATA_ACCESS_NAME = "CDATADatabricksDataAccess";
  public static final String DRIVER_DATA_ACCESS_NAME = "CDATADriverDataAccess";
  public static final String DRIVER_BIGQUERY_DATA_ACCESS_NAME = "CDATAGoogleBigQueryDataAccess";
  public static final String DRIVER_KAFKA_DATA_ACCESS_NAME = "CDATAKafkaDataAccess";
  public static final String DRIVER_SYBASE_DATA_ACCESS_NAME = "CDATASyBaseDataAccess";
  public static final String DRIVER_MARIADB_DATA_ACCESS_NAME = "CDATAMariaDBDataAccess";
  public static final String DRIVER_SNOWFLAKE_DATA_ACCESS_NAME = "CDATASnowflakeDataAccess";
  public static final String DRIVER_SYNAPSE_DATA_ACCESS_NAME = "CDATASynapseDataAccess";
  public static final String DRIVER_DB2_DATA_ACCESS_NAME = "CDataDB2DataAccess";
  public static final String DRIVER_ORACLE_DATA_ACCESS_NAME = "CDataOracleDataAccess";
  public static final String DRIVER_SQLSERVER_DATA_ACCESS_NAME = "CDataSQLServerDataAccess";
  public static final String DRIVER_TERADATA_DATA_ACCESS_NAME = "CDataTeradataDataAccess";
  public static final String DRIVER_SALESFORCE_DATA_ACCESS_NAME = "CDataSalesforceDataAccess";
  public static final String DRIVER_DYNAMICS365_DATA_ACCESS_NAME = "CDATADynamics365DataAccess";
  public static final String DRIVER_CDS_DATA_ACCESS_NAME = "CDATACDSDataAccess";
  public static final String DRIVER_AVRO_DATA_ACCESS_NAME = "CDATAAvroDataAccess";
  public static final String DRIVER_PARQUET_DATA_ACCESS_NAME = "CDATAParquetDataAccess";
  public static final String DRIVER_DYNAMICS_CRM_DATA_ACCESS_NAME = "CDATADynamicsCRMDataAccess";
  public static final String DRIVER_SYNC_COUCHBASE_DATA_ACCESS_NAME = "CDATASyncCouchbaseDataAccess";
  public static final String DRIVER_SAGE_INTACCT_DATA_ACCESS_NAME = "CDATASageIntacctDataAccess";
  public static final String DRIVER_SAP_HANA_DATA_ACCESS_NAME = "CDATASAPHanaDataAccess";
  public static final String POOLING_URL_PREFIX = "pooling://";
  /**
   * Created lazily by getRealDbOptions with a default SqlCap list. Only the root of a parent chain
   * fills it, because children forward the call.
   */
  protected RealDbOption options = null;

  /**
   * Source of connection properties and of the logger. openConnection replaces it with a wrapper
   * when it is a ConnectionContext.
   */
  protected IDataConnection connection = null;
  /**
   * Loaded from storegmtdatetime in openConnection. When true, convertValue shifts DateTimeValue
   * and Timestamp values to UTC for every type except DATE and TIME.
   */
  protected boolean storeGmtDateTime;
  /**
   * autoCommit caches the driver's flag, and autoCommitLoaded makes getAutoCommit read the driver
   * only once. setAutoCommit updates the cache but leaves the loaded flag unchanged.
   */
  protected boolean autoCommit = false;
  protected boolean autoCommitLoaded = false;

  /**
   * Built by createQueryModifier during openConnection. buildSql applies it when it is present.
   */
  protected QueryModifier queryModifier = null;
  protected boolean storeValueAsCaseSensitive;
  protected boolean useUnicodeString = true;
  /**
   * When bit 1 is set, readDriverColumns also fetches primary keys so it can mark key columns.
   */
  protected int retrieveColumnsOptions = 0;
  /**
   * A value of zero or less turns off truncation in limitTableName. Nothing in this class assigns
   * it, so it stays -1 unless a subclass sets it.
   */
  protected int maxIdentifierLength = -1;
  /**
   * Type catalog produced by createDataTypes and then normalizeDataTypes. findDataType searches
   * it, and sys_datatypes queries list it.
   */
  protected Vector<TypeInfo> dataTypes;
  /**
   * Timeout in seconds. openConnection reloads it from the commandtimeout property (default 30),
   * which overwrites any value set earlier through setCommandTimeout.
   */
  protected int commandTimeout = 30;
  /**
   * True when supportnativedatatype is true either in the parsed driver properties or inside their
   * nested other value.
   */
  protected boolean supportsNativeDataType = false;
  /**
   * Last value passed to setIsolationLevel. It is returned when the driver reports a level outside
   * the four mapped ones.
   */
  private int isolationLevel = -1;
  /**
   * Created on the first transferResultSet call by createTransferHandler and reused for every
   * later transfer.
   */
  private SessionAccess transferHandler;
  /**
   * Created lazily by getBatchManager. disconnect clears its pending batch.
   */
  private IBatchOperationMgr batchManager;
  /**
   * When set, openConnection lets it supply the native connection and decide whether this instance
   * owns it.
   */
  private ConnectionInterceptor connectionInterceptor;
  /**
   * Parsed once from the connection string in openConnection and then kept for later connects.
   */
  private Hashtable driverProperties = null;
  /**
   * Nothing in this class fills it, so getLogBuffer returns null unless a subclass assigns it.
   */
  private StringBuilder logBuffer;
  /**
   * Cached by getServerVersion on its first call.
   */
  protected ServerVersion serverVersion;
  /**
   * ownsConnection decides whether connect and disconnect close nativeConnection, and
   * isNewConnection gates logConnectionInfo. Both come from the interceptor when one is set;
   * otherwise both are true.
   */
  protected boolean ownsConnection;
  protected boolean isNewConnection;
  protected String identifierQuote = null;
  /**
   * Table of the last DML or DDL statement run while autocommit was on. A SELECT flagged as
   * from-last reads the identity value of this table.
   */
  private SqlTable lastTable;
  /**
   * When non-null, nearly every method delegates to this instance instead of using its own state.
   */
  private AbstractRealDbAccess parent;
  private Object customizedLogger;
  private Object tokenStoreFactory;
  /**
   * Catalog and schema names, cached together by getCatalogName and getSchemaName.
   */
  private String[] identifierNames = null;
  private SourceDataTimeFormats dateTimeFormats;
  protected RebuildOptions rebuildOptions = null;
  /**
   * Created in openConnection. It supplies the native connection, rebuild options, dialect
   * processor and final query text.
   */
  protected DriverHandler driver = null;
  protected String userConnectionId = null;
  /**
   * The JDBC connection. It is null until openConnection succeeds, and null again after
   * disconnect.
   */
  public Connection nativeConnection = null;

  public abstract String getProviderName();

  protected abstract String buildConnectionString(HashMap<String, String> properties)
    throws Exception;

  protected abstract DriverHandler createDriver(
    String providerName, String connectionString, HashMap<String, String> properties)
    throws Exception;

  protected abstract QueryModifier createQueryModifier();

  /**
   * The URL of a database server for buildConnectionString: the prefix, then server:port/database,
   * with the user and password as parameters when they are given, URL-encoded for a driver that
   * decodes them.
   */
  protected String buildServerConnectionString(String prefix, HashMap<String, String> properties, boolean encode)
    throws Exception
  {
    String[] required = { "server", "port", "database" };
    String[] messages = { ErrorMessages.serverMissingMessage, ErrorMessages.portMissingMessage, ErrorMessages.databaseNameMissingMessage };
    for (int i = 0; i < required.length; i++) {
      if (StringUtils.isEmpty(properties.get(required[i]))) throw createException(messages[i]);
    }
    StringBuilder url = new StringBuilder(prefix).append(properties.get("server")).append(':')
      .append(properties.get("port")).append('/').append(properties.get("database"));
    for (String name : new String[] { "user", "password" }) {
      if (properties.get(name) != null) {
        url.append(url.indexOf("?") < 0 ? '?' : '&').append(name).append('=')
          .append(encode ? java.net.URLEncoder.encode(properties.get(name), "UTF-8") : properties.get(name));
      }
    }
    return url.toString();
  }

  /**
   * Normalizes date and time values before binding. A TimeValue always becomes a java.sql.Time. A
   * DateTimeValue bound as TIME (92) is first moved to UTC and keeps only hours, minutes and
   * seconds. Other DateTimeValue and Timestamp values become Timestamps, shifted to UTC only when
   * storeGmtDateTime is on and the type is neither TIME nor DATE (91). Any other value, including
   * null, is returned unchanged; the action argument is not read here.
   */
  public Object convertValue(Object val, int type, int action)
    throws Exception
  {
    if ((val instanceof TimeValue)) {
      TimeValue timeValue = (TimeValue)val;
      return new Time(timeValue.getHours(), timeValue.getMinutes(), timeValue.getSeconds());
    }
    if ((type == Types.TIME) && ((val instanceof DateTimeValue))) {
      DateTimeValue utcValue = ((DateTimeValue)val).toUtc();
      return new Time(utcValue.getHours(), utcValue.getMinutes(), utcValue.getSeconds());
    }
    if ((val instanceof DateTimeValue)) {
      if ((type == Types.TIME) || (type == Types.DATE))
        return convertDateTime((DateTimeValue)val, false);
      return convertDateTime((DateTimeValue)val, this.storeGmtDateTime);
    }
    if ((val instanceof Timestamp)) {
      if ((type == Types.TIME) || (type == Types.DATE))
        return convertTimestamp((Timestamp)val, false);
      return convertTimestamp((Timestamp)val, this.storeGmtDateTime);
    }
    return val;
  }

  /**
   * Only stores the connection. Nothing is opened until connect or ensureConnection runs.
   */
  protected AbstractRealDbAccess(IDataConnection connection)
  {
    this.connection = connection;
  }

  /**
   * Returns the root instance's connection, so children also see any wrapper installed by the
   * parent's openConnection.
   */
  public IDataConnection getConnection()
  {
    AbstractRealDbAccess parent = getParent();
    if (parent != null) return parent.getConnection();
    return this.connection;
  }

  public int getMaxIdentifierLength() {
    return this.maxIdentifierLength;
  }

  /**
   * Reads TABLE_CATALOG, whereas readTableCatalog reads TABLE_CAT. readSchemaInfo uses this method
   * for the catalog of a schema row.
   */
  protected String readCatalogName(ResultSetReader wrapper)
    throws Exception
  {
    return wrapper.getString("TABLE_CATALOG");
  }

  public String getLogBuffer() {
    if (this.logBuffer == null) return null;
    return this.logBuffer.toString();
  }

  /**
   * Hook applied to a parameter's data type before binding. The base returns the code unchanged.
   */
  protected int normalizeTypeCode(int originalIndicator) {
    return originalIndicator;
  }

  protected String readTableCatalog(ResultSetReader wrapper) throws Exception {
    return wrapper.getString("TABLE_CAT");
  }

  protected String readTableSchema(ResultSetReader wrapper) throws Exception {
    return wrapper.getString("TABLE_SCHEM");
  }

  protected String readProcedureCatalog(ResultSetReader wrapper) throws Exception {
    return wrapper.getString("PROCEDURE_CAT");
  }

  // Maps a driver type code onto the set of supported codes; anything else becomes VARCHAR.
  protected int toSqlType(int type) {
    switch (type) {
    case Types.TINYINT:
    case Types.BIGINT:
    case Types.LONGVARBINARY:
    case Types.VARBINARY:
    case Types.BINARY:
    case Types.CHAR:
    case Types.DECIMAL:
    case Types.INTEGER:
    case Types.SMALLINT:
    case Types.FLOAT:
    case Types.DOUBLE:
    case Types.VARCHAR:
    case Types.BOOLEAN:
    case Types.DATE:
    case Types.TIME:
    case Types.TIMESTAMP:
    case Types.JAVA_OBJECT:
    case Types.BLOB:
    case Types.CLOB:
    case ColumnInfo.DATA_TYPE_UUID:
      return type;
    // NUMERIC (2) collapses to DECIMAL (3) and REAL (7) to FLOAT (6); for example, a column
    // reported as 7 is stored as 6. Unknown codes, including the -99 that readColumnInfo uses when
    // DATA_TYPE is missing, become VARCHAR (12).
    case Types.NUMERIC:
      return Types.DECIMAL;
    case Types.REAL:
      return Types.FLOAT;
    case Types.REF_CURSOR:
      return Types.REF_CURSOR;
    default:
      return Types.VARCHAR;
    }
  }

  /**
   * Hook whose result is stored as isSearchable in column property lists. The base ignores both
   * arguments.
   */
  protected String getTrueLiteral(int type, String metaException)
  {
    return "true";
  }

  /**
   * Builds the formats once and caches them; the first two arguments both come from
   * getTimestampFormat. getParameterValue attaches these formats to a parameter before reading a
   * DATE, TIME or TIMESTAMP value as text.
   */
  protected SourceDataTimeFormats getDateTimeFormats()
  {
    if (this.dateTimeFormats == null) {
      this.dateTimeFormats = new SourceDataTimeFormats(getTimestampFormat(), getTimestampFormat(), getDateFormat(), getTimeFormat());
    }
    return this.dateTimeFormats;
  }

  protected String getTimestampFormat() {
    return "yyyy-MM-dd HH:mm:ss.SSS";
  }

  protected String getUsDateTimeFormat() {
    return "MM/dd/yyyy HH:mm:ss";
  }

  protected String getDateFormat() {
    return "yyyy-MM-dd";
  }

  protected String getTimeFormat() {
    return "HH:mm:ss";
  }

  /**
   * Single point where timeouts are set. executeQuery, executeSimpleQuery and the batch manager
   * all call it, so an override changes all three.
   */
  public void setQueryTimeout(Statement statement, int timeout)
    throws Exception
  {
    statement.setQueryTimeout(timeout);
  }

  /**
   * Maps a direction keyword: IN gives 1, OUT gives 4, INOUT or IN/OUT gives 2, and anything else
   * gives 0. parseDirectionFromName has the same mapping.
   */
  protected int parseParameterDirection(String keyword) {
    if (StringUtils.equalsKeyword("IN", keyword)) return DatabaseMetaData.procedureColumnIn;
    if (StringUtils.equalsKeyword("OUT", keyword)) return DatabaseMetaData.procedureColumnOut;
    if ((StringUtils.equalsKeyword("INOUT", keyword)) || 
      (StringUtils.equalsKeyword("IN/OUT", keyword)))
      return DatabaseMetaData.procedureColumnInOut;
    return DatabaseMetaData.procedureColumnUnknown;
  }

  /**
   * Builds a JDBC escape call. Text that already starts with ? or call, case-insensitively after
   * trimming, is only wrapped in braces. Otherwise each parameter with direction 3 adds a leading
   * "? = ", and every other parameter adds a ? placeholder. Example: name p with directions 3, 0,
   * 0 gives {? = CALL p(?,?)}. With no parameters the result is {CALL p}.
   */
  protected String buildProcedureCall(String procedure, QueryParameterCollection parameters)
  {
    String call = null;
    String returnPart;
    String lowered = StringUtils.toLower(procedure.trim());
    if (lowered.startsWith("?")) {
      call = procedure;
    }
    else if (lowered.startsWith("call")) {
      call = procedure;
    }
    else {
      returnPart = "";
      String placeholders = "";
      if (parameters != null) {
        for (int i = 0; i < parameters.size(); i++) {
          if (parameters.get(i).getDirection() == QueryParameter.DIR_RETURN) {
            returnPart = "? = ";
          }
          else
            placeholders = placeholders + "?,";
        }
        // Removes the trailing comma before adding the parentheses. If every parameter has
        // direction 3, no parentheses are written.
        if (!StringUtils.isEmpty(placeholders)) {
          placeholders = placeholders.substring(0, placeholders.length() - 1);
          placeholders = "(" + placeholders + ")";
        }
      }
      call = returnPart + "CALL " + procedure + placeholders;
    }
    return "{" + call + "}";
  }

  /**
   * Returns null when a catalog filter is given and the row's catalog differs, which makes
   * readSchemas skip the row. The schema name comes from TABLE_SCHEM through readTableSchema.
   */
  protected SchemaInfo readSchemaInfo(ResultSetReader wrapper, String catalogName)
    throws Exception
  {
    String catalogReturn = readCatalogName(wrapper);
    String schemaReturn = readTableSchema(wrapper);
    if (catalogName != null) {
      if (!StringUtils.equalsIgnoreCase(catalogName, 
        catalogReturn)) {
        return null;
      }
    }

    return new SchemaInfo(catalogReturn, schemaReturn, null);
  }

  /**
   * Builds the TableInfo straight from the row, including TABLE_TYPE. The catalog, schema and
   * isTable arguments are not used.
   */
  protected TableInfo readTableInfo(ResultSetReader wrapper, String catalogName, String schemaName, boolean isTable)
    throws Exception
  {
    String catalogReturn = readTableCatalog(wrapper);
    String schemaReturn = readTableSchema(wrapper);

    return new TableInfo(catalogReturn, schemaReturn, wrapper
      .getString("TABLE_NAME"), wrapper
      .getString("TABLE_TYPE"), null, wrapper
      .getString("REMARKS"), false, null);
  }

  protected String readColumnName(ResultSetReader wrapper, String catalogName, String schema, String tableName)
    throws Exception
  {
    return wrapper.getString("COLUMN_NAME");
  }

  /**
   * Maps one DatabaseMetaData.getColumns row. Missing TABLE_CAT, TABLE_SCHEM or TABLE_NAME values
   * fall back to the arguments. A missing DATA_TYPE becomes -99 and then VARCHAR through
   * toSqlType, and a missing COLUMN_SIZE becomes 2000. IS_NULLABLE text is used first, falling
   * back to NULLABLE == 1. A column counts as a key only when keyList contains its exact name,
   * compared case-sensitively.
   */
  protected ColumnInfo readColumnInfo(ResultSetReader wrapper, List<String> keyList, String catalogName, String schemaName, String tableName)
    throws Exception
  {
    String catalogReturn = 
      wrapper.getStringOrDefault("TABLE_CAT", catalogName);
    String schemaReturn = 
      wrapper.getStringOrDefault("TABLE_SCHEM", schemaName);
    String tableReturn = 
      wrapper.getStringOrDefault("TABLE_NAME", tableName);
    String columnName = wrapper.getString("COLUMN_NAME");
    String typeName = wrapper.getString("TYPE_NAME");
    int rawTypeCode = wrapper.getIntOrDefault("DATA_TYPE", ColumnInfo.DATA_TYPE_NOT_SPECIFIED);
    int typeCode = toSqlType(rawTypeCode);
    int columnSize = wrapper.getIntOrDefault("COLUMN_SIZE", 2000);
    // Uses the raw driver code, before toSqlType, so an override can tell apart codes that map to
    // the same type.
    String textLiteral = getTrueLiteral(rawTypeCode, "");
    List extraInfo = new ArrayList();
    extraInfo.add("SystemDataType"); extraInfo.add(typeName);
    extraInfo.add("RealDbExtendDataType"); extraInfo.add(resolveLimit(typeName, typeCode) + "");
    extraInfo.add("isSearchable"); extraInfo.add(textLiteral);
    boolean isGeneratedColumn = StringUtils.toBoolean(
      wrapper.getString("IS_GENERATEDCOLUMN"), false);
    return new ColumnInfo(
      wrapper
      .getInt("ORDINAL_POSITION"), catalogReturn, schemaReturn, tableReturn, 
      columnName, typeCode, 0, columnSize, PrecisionUtils.getPrecision(typeCode, 
      columnSize), 
      wrapper
      .getInt("DECIMAL_DIGITS"), 
      isGeneratedColumn, true, false, StringUtils.toBoolean(
      wrapper.getString("IS_NULLABLE"), wrapper.getInt("NULLABLE") == 
      DatabaseMetaData.columnNullable), wrapper
      .getBoolean("ISREADONLY"), 
      keyList.contains(columnName), StringUtils.toBoolean(
      wrapper.getString("IS_AUTOINCREMENT"), false), 
      wrapper.getString("REMARKS"), 
      null, extraInfo);
  }

  /**
   * Fills a missing PROCEDURE_NAME from SPECIFIC_NAME and the reverse, so both are set when either
   * one is. The catalog is the argument. The schema falls back to the argument only when
   * PROCEDURE_SCHEM is empty.
   */
  protected SpInfo readProcedureInfo(ResultSetReader wrapper, String catalogName, String schemaName)
    throws Exception
  {
    String name = wrapper.getString("PROCEDURE_NAME");
    String specificName = wrapper.getString("SPECIFIC_NAME");
    if (StringUtils.isEmpty(name))
      name = specificName;
    if (StringUtils.isEmpty(specificName))
      specificName = name;
    return new SpInfo(
      catalogName, 
      StringUtils.defaultIfEmpty(wrapper
      .getString("PROCEDURE_SCHEM"), schemaName), name, specificName, 
      wrapper
      .getString("PROCEDURE_TYPE"), false, 
      wrapper
      .getString("REMARKS"), 
      null);
  }

  protected SpParameterInfo readProcedureParameterInfo(ResultSetReader wrapper, String catalogName, String schemaName, String procName)
    throws Exception
  {
    String name = wrapper.getString("PROCEDURE_NAME");
    String specificName = wrapper.getString("SPECIFIC_NAME");
    if (StringUtils.isEmpty(name))
      name = specificName;
    if (StringUtils.isEmpty(specificName))
      specificName = name;
    String schemaReturn = wrapper
      .getStringOrDefault("PROCEDURE_SCHEM", schemaName);
    String paramName = wrapper.getString("COLUMN_NAME");
    int typeCode = wrapper.getIntOrDefault("DATA_TYPE", ColumnInfo.DATA_TYPE_NOT_SPECIFIED);
    typeCode = toSqlType(typeCode);
    int size = wrapper.getIntOrDefault("COLUMN_SIZE", 2000);
    int columnType = wrapper.getIntOrDefault("COLUMN_TYPE", DatabaseMetaData.procedureColumnUnknown);
    int scale = wrapper.getInt("SCALE");
    boolean isNullable = StringUtils.toBoolean(
      wrapper.getString("IS_NULLABLE"), wrapper.getInt("NULLABLE") == DatabaseMetaData.procedureNullable);
    String id = StringUtils.format("[{0}].[{1}].[{2}].[@{3}]", new String[] { catalogName, schemaReturn, name, paramName });

    return new SpParameterInfo(
      wrapper
      .getInt("ORDINAL_POSITION"), id, catalogName, schemaReturn, 
      name, 
      specificName, 
      paramName, columnType, 
      typeCode, 
      size, 
      PrecisionUtils.getPrecision(typeCode, size), scale, isNullable, 
      false, getJavaTypeName(typeCode), wrapper
      .getString("REMARKS"), 
      null);
  }

  /**
   * Hook that returns SQL reading the last identity value. The base returns null, which makes
   * getIdentityResultSet return null.
   */
  protected String getIdentityValueSql(String columnName, String catalog, String schema, String tableName)
    throws Exception
  {
    return null;
  }

  /**
   * Binds one parameter at a 1-based index. The bound type goes through normalizeTypeCode, but
   * getParameterValue receives the raw data type, so the value is coerced by the original code.
   * The log arguments are built only when level 5 logging is enabled.
   */
  protected void bindQueryParameter(PreparedStatement statement, QueryParameter queryParam, int paramIndex)
    throws Exception
  {
    if (isLogEnabled(5)) logMessage(5, "Invoking addQueryParam. Name:{0}, Value:{1}", new Object[] { queryParam.getName(), queryParam.getValueAsString() });

    setParameterValue(statement, paramIndex, null, 
      normalizeTypeCode(queryParam
      .getDataType()), 
      getParameterValue(queryParam, queryParam
      .getDataType()), 
      queryParam.getDirection());
  }

  /**
   * Works like bindQueryParameter, but fills a missing name from the metadata parameter, or from p
   * plus the index (for example p2), and writes that name back onto the parameter. Here both the
   * bound type and the value coercion use the normalized code. info is null when procedure
   * validation is off.
   */
  protected void bindProcedureParameter(PreparedStatement statement, QueryParameter param, SpParameterInfo info, int index)
    throws Exception
  {
    if (isLogEnabled(5)) logMessage(5, "Invoking addSPParam. Name:{0}, Value:{1}", new Object[] { param.getName(), param.getValueAsString() });

    String paramName = param.getName();
    if (StringUtils.isEmpty(paramName)) {
      if (info != null) paramName = info.getParameterName();
      if (StringUtils.isEmpty(paramName)) paramName = "p" + index;
      if (StringUtils.isEmpty(param.getName())) param.setName(paramName);
    }

    int code = normalizeTypeCode(param.getDataType());
    setParameterValue(statement, index, null, code, 
      getParameterValue(param, code), 
      param.getDirection());
  }

  /**
   * Links this instance to a parent. After this, most calls forward to the parent, including the
   * connection lifecycle and logging.
   */
  protected void setParent(AbstractRealDbAccess parent)
  {
    this.parent = parent;
  }

  protected AbstractRealDbAccess getParent() {
    return this.parent;
  }

  /**
   * Opens the root connection. If opening fails and this instance owns a native connection, that
   * connection is closed and the field reset to null before the original exception is rethrown.
   * The reset keeps openConnection's already-open check from blocking a retry.
   */
  @Override
  public void connect() throws Exception
  {
    AbstractRealDbAccess parent = getParent();
    if (parent != null) {
      parent.connect();
      return;
    }
    try {
      openConnection(true);
    }
    catch (Exception e) {
      logLazy(1, () -> "Opening connection is failed. Error:" + 
        StringUtils.getErrorMessage(e));
      if ((this.ownsConnection) && 
        (this.nativeConnection != null)) {
        try {
          this.nativeConnection.close();
        }
        catch (Exception ignored)
        {
        } finally { this.nativeConnection = null; } 
      }
      throw e;
    }
  }

  /**
   * Runs the connect sequence, and the order matters. It fails if a native connection already
   * exists, then lets the interceptor supply one, wraps a ConnectionContext, and reads the
   * timeout, provider and connection string. Next it creates the driver and opens a native
   * connection unless one is reused. Finally it parses driver properties and builds the query
   * modifier, rebuild options and data types that buildSql, quoteIdentifier and findDataType rely
   * on.
   */
  protected void openConnection(boolean logMessage)
    throws Exception
  {
    if (this.nativeConnection != null) {
      throw new Exception("The connection is opened.");
    }
    // The holder starts with the current field, which is null here because of the check above. The
    // interceptor may fill it with an existing connection.
    if (this.connectionInterceptor != null) {
      ConnectionHolder holder = new ConnectionHolder(
        this.nativeConnection);
      this.connectionInterceptor.intercept(holder);

      this.nativeConnection = holder.connection;
      this.ownsConnection = holder.ownsConnection;
      this.isNewConnection = holder.isNewConnection;
    }
    else {
      this.ownsConnection = true;
      this.isNewConnection = true;
    }
    if (this.connection == null) {
      throw createException("IDataConnection must be set.");
    }
    // Replaces a ConnectionContext with a wrapper that exposes a rebuilt connection string and
    // renamed properties. All later property reads go through the wrapper.
    if ((this.connection instanceof ConnectionContext)) {
      this.connection = wrapConnection((ConnectionContext)this.connection);
    }
    this.commandTimeout = StringUtils.toInt(
      this.connection.getConnectionProperty("commandtimeout"), 30);
    String providerName = 
      this.connection.getConnectionProperty("providername");
    // Empty provider and connection-string values fall back to the cacheprovider and
    // cacheconnection properties.
    if (StringUtils.isEmpty(providerName)) {
      providerName = this.connection.getConnectionProperty("cacheprovider");
    }
    String connectionString = 
      this.connection.getConnectionProperty("connectionstring");
    if (StringUtils.isEmpty(connectionString)) {
      connectionString = this.connection.getConnectionProperty("cacheconnection");
    }

    this.driver = createDriver(providerName, connectionString, 
      (HashMap)null);
    if (!StringUtils.isEmpty(this.userConnectionId)) {
      this.driver.setUserConnectionId(this.userConnectionId);
    }
    // Semicolon-separated list of alternative processors from the global settings. An empty
    // setting leaves the driver unchanged.
    String alternativeProcessor = GlobalSettings.current
      .getConfigAsString(DbOptions.AltQueryProcessor);
    if (alternativeProcessor.length() > 0) {
      String[] alternatives = StringUtils.split(alternativeProcessor, true, ';');
      this.driver.setAlternativeProcessors(alternatives);
    }
    if (this.nativeConnection == null) {
      ProviderLoader loader = null;
      String path = this.connection.getConnectionProperty("providerpath");
      if (!StringUtils.isEmpty(path)) {
        loader = ProviderLoader.load(path);
      }
      Properties props = new Properties();
      // The customized logger and token store factory are added to the properties only when the
      // driver flag in the real-db options is set. Otherwise props stays empty.
      if (getRealDbOptions().IsCDataDriver) {
        if (null != this.customizedLogger) {
          props.put("CustomizedLog", this.customizedLogger);
        }
        if (null != this.tokenStoreFactory) {
          props.put("TokenStoreFactory", this.tokenStoreFactory);
        }
      }
      this.nativeConnection = this.driver.createConnection(connectionString, 
        loader, props);
      // A driver that returns null counts as a failure. It is logged and thrown with the driver
      // name.
      if (this.nativeConnection == null) {
        if ((this.connection != null) && 
          (this.connection.getLogger() != null)) {
          logMessage(1, "Create Connection failed. The connection is null. Driver: {0}.", new Object[] { this.driver
            .getDriverName() });
        }
        throw createException(
          StringUtils.format("Create Connection failed. The connection is null. Driver: {0}.", new String[] { this.driver
          .getDriverName() }));
      }

      logMessage(1, "The connection is open.", new Object[0]);

      onConnected(this.nativeConnection);

      // Connection details are logged only when connect opens a new connection. A lazy open from
      // ensureConnection passes false and skips this.
      if ((logMessage) && (this.isNewConnection))
        logConnectionInfo();
    }
    else {
      // For a reused connection with no configured string, the JDBC URL from the metadata is used
      // so that driver properties can still be parsed.
      if (StringUtils.isEmpty(connectionString)) {
        connectionString = this.nativeConnection.getMetaData()
          .getURL();
      }

      logMessage(1, "The connection is reused.", new Object[0]);
    }

    // driverProperties is parsed only once. A later reconnect keeps the first result even if the
    // connection string has changed.
    if (this.driverProperties == null) {
      if (StringUtils.isEmpty(connectionString))
        this.driverProperties = new Hashtable();
      else {
        this.driverProperties = parseConnectionString(connectionString);
      }
    }
    // Native data types count as supported when either the top-level supportnativedatatype flag or
    // the same flag inside the nested other value is true.
    this.supportsNativeDataType = StringUtils.toBoolean(
      (String)this.driverProperties.get("supportnativedatatype"), 
      false);
    if (!this.supportsNativeDataType) {
      this.supportsNativeDataType = 
        supportsNativeDataTypeFor(StringUtils.defaultIfEmpty(
        (String)this.driverProperties.get("other"), null));
    }

    // These are built only after the driver exists, because createRebuildOptions reads its options
    // from the driver.
    this.queryModifier = createQueryModifier();
    this.rebuildOptions = createRebuildOptions();

    this.dataTypes = createDataTypes();
    this.dataTypes = normalizeDataTypes(this.dataTypes);

    // Defaults: GMT storage off, case-sensitive value storage on, Unicode strings on.
    this.storeGmtDateTime = StringUtils.toBoolean(
      getConnectionProperty("storegmtdatetime"), false);
    this.storeValueAsCaseSensitive = StringUtils.toBoolean(
      getConnectionProperty("storevalueascaesensitive"), true);

    this.useUnicodeString = StringUtils.toBoolean(
      getConnectionProperty("useunicodestring"), true);
  }

  /**
   * Parses the given text as a connection string and reads its supportnativedatatype flag. Empty
   * or null input gives false.
   */
  public boolean supportsNativeDataTypeFor(String connStr) throws Exception {
    if (!StringUtils.isEmpty(connStr)) {
      Hashtable props = parseConnectionString(connStr);
      return StringUtils.toBoolean((String)props.get("supportnativedatatype"), 
        false);
    }
    return false;
  }

  /**
   * Clears any pending batch, then closes the native connection if this instance owns it and it is
   * still open. The field is set to null in every case, so a later connect can open again. A
   * failure in either step is kept and rethrown after the disconnect is logged; if both steps
   * fail, the close error is the one thrown.
   */
  @Override
  public void disconnect()
    throws Exception
  {
    AbstractRealDbAccess parent = getParent();
    if (parent != null) {
      parent.disconnect();
      return;
    }
    Exception error = null;
    if (this.batchManager != null) {
      try {
        this.batchManager.clearBatch();
      }
      catch (Exception e) {
        logLazy(2, () -> "Failed to clear batch. Error: " + 
          StringUtils.getErrorMessage(e));

        error = e;
      }
    }
    try
    {
      if ((this.ownsConnection) && 
        (this.nativeConnection != null) && 
        (!this.nativeConnection.isClosed()))
        this.nativeConnection.close();
    } catch (Exception e) {
      error = e;
    }
    finally {
      this.nativeConnection = null;
    }
    logMessage(1, "The connection is disconnected.", new Object[0]);

    if (error != null)
      throw error;
  }

  /**
   * Ensures the connection is open, then calls a public no-argument testConnection method on the
   * native connection through reflection, if one exists. A driver without that method passes once
   * it is open. Any failure is rethrown as ConnectionTestException. For an
   * InvocationTargetException the catch returns early, but the finally block still runs and
   * throws, using the underlying cause's message.
   */
  @Override
  public void testConnection()
    throws Exception
  {
    AbstractRealDbAccess parent = getParent();
    if (parent != null) {
      parent.testConnection();
      return;
    }
    Throwable failure = null;
    try {
      ensureOpen();
      logWithLevel("Invoking testConnection", 5);

      Method testMethod = null;
      try {
        testMethod = this.nativeConnection.getClass().getMethod(
          "testConnection", new Class[0]);
      }
      catch (Throwable ignored) {
      }
      if (testMethod != null) {
        testMethod.invoke(this.nativeConnection, new Object[0]);
      }

      logWithLevel("Success testConnection. ", 5);
    }
    catch (Throwable e)
    {
      if ((e instanceof InvocationTargetException)) {
        InvocationTargetException invocationError = (InvocationTargetException)e;
        failure = invocationError.getCause();
        return;
      }
      failure = e;
    }
    finally {
      if (failure != null) {
        String errStr = StringUtils.getErrorMessage(failure);
        logMessage(5, "Error testConnection. ERROR:{0}", new Object[] { errStr });

        throw new ConnectionTestException("Test Connection: " + errStr);
      }
    }
  }

  /**
   * Catalog and schema are fetched together once and cached in identifierNames. getCatalogName and
   * getSchemaName share that cache.
   */
  public String getCatalogName()
    throws Exception
  {
    if (this.identifierNames == null) {
      this.identifierNames = getCatalogAndSchema();
    }
    return this.identifierNames[0];
  }

  public String getSchemaName()
    throws Exception
  {
    if (this.identifierNames == null) {
      this.identifierNames = getCatalogAndSchema();
    }
    return this.identifierNames[1];
  }

  /**
   * Queries the connection only when the driver flag in the real-db options is set. Otherwise both
   * entries are null.
   */
  protected String[] getCatalogAndSchema()
    throws Exception
  {
    if (getRealDbOptions().IsCDataDriver) {
      return queryCatalogAndSchemaNames();
    }

    return new String[2];
  }

  // Reads which connection properties hold the catalog and schema, then reads their values.
  protected String[] queryCatalogAndSchemaNames() throws Exception {
    Connection conn = getNativeConnection();
    // Defaults used when sys_options has no CatalogProperty or SchemaProperty row, or when the
    // row's value is empty.
    String catalogProperty = "catalog";
    String schemaProperty = "schema";
    String sql = "select * from sys_options";
    Statement st = null;
    ResultSet sysOptions = null;
    try {
      st = conn.createStatement();
      sysOptions = st.executeQuery(sql);
      // Scans every row, so a later matching row overrides an earlier one.
      while (sysOptions.next()) {
        if (StringUtils.equalsIgnoreCase(sysOptions.getString("Name"), 
          "CatalogProperty")) {
          catalogProperty = StringUtils.defaultIfEmpty(
            sysOptions.getString("Value"), catalogProperty);
        }

        if (StringUtils.equalsIgnoreCase(sysOptions.getString("Name"), 
          "SchemaProperty")) {
          schemaProperty = StringUtils.defaultIfEmpty(
            sysOptions.getString("Value"), schemaProperty);
        }
      }

    }
    catch (Exception e)
    {
      logLazy(3, () -> "Failed to get the sys_options info, error message: " + 
        StringUtils.getErrorMessage(e));

      throw e;
    }
    finally {
      try {
        if (sysOptions != null) {
          sysOptions.close();
        }
        if (st != null)
          st.close();
      }
      catch (Exception e) {
        logLazy(3, () -> "Failed to close the result set after getting the sys_options info, error message: " + 
          StringUtils.getErrorMessage(e));
      }

    }

    // The second query reuses the st and sysOptions variables, which the previous finally block
    // closed. New objects are assigned to them before they are used.
    sql = "select * from sys_connection_properties";
    try {
      st = conn.createStatement();
      sysOptions = st.executeQuery(sql);

      String catalogName = null;
      String schemaName = null;
      // Picks the values whose Name matches the resolved property names, and an empty value stays
      // null. Example: with SchemaProperty = Database, the row Name=Database, Value=sales gives
      // the schema sales.
      while (sysOptions.next()) {
        if (StringUtils.equalsIgnoreCase(sysOptions.getString("Name"), 
          catalogProperty)) {
          catalogName = StringUtils.defaultIfEmpty(
            sysOptions.getString("Value"), null);
        }
        else if (StringUtils.equalsIgnoreCase(sysOptions
          .getString("Name"), schemaProperty))
          schemaName = StringUtils.defaultIfEmpty(
            sysOptions.getString("Value"), null);
      }
      return new String[] { catalogName, schemaName };
    }
    catch (Exception e) {
      logLazy(3, () -> "Failed to get the sys_connection_properties info, error message: " + 
        StringUtils.getErrorMessage(e));

      throw e;
    }
    finally {
      try {
        if (sysOptions != null) {
          sysOptions.close();
        }
        if (st != null)
          st.close();
      }
      catch (Exception e)
      {
        logLazy(3, () -> "Failed to close the result set after getting the sys_connection_properties info, error message: " + 
          StringUtils.getErrorMessage(e));
      }
    }
  }

  /**
   * At the root these return null. Only forwarding to a parent yields data here.
   */
  @Override
  public CatalogInfo[] getCatalogs() throws Exception {
    AbstractRealDbAccess parent = getParent();
    if (parent != null) return parent.getCatalogs();
    return (CatalogInfo[])null;
  }

  @Override
  public SchemaInfo[] getSchemas(String catalogName) throws Exception {
    AbstractRealDbAccess parent = getParent();
    if (parent != null) return parent.getSchemas(catalogName);
    return (SchemaInfo[])null;
  }

  /**
   * Queries tables and views separately for each requested type (TABLE and VIEW by default) and
   * joins them, tables first. If a name was given, it returns only the first entry whose name
   * matches case-insensitively, or an empty array. Types other than TABLE and VIEW are ignored.
   */
  @Override
  public TableInfo[] getTables(String catalogName, String schemaName, String tableName, String[] tableTypes)
    throws Exception
  {
    AbstractRealDbAccess parent = getParent();
    if (parent != null) {
      return parent.getTables(catalogName, schemaName, tableName, 
        tableTypes);
    }
    ensureOpen();
    logMessage(5, "Invoking getTables({0}, {1})", new Object[] { catalogName, schemaName });

    TableInfo[] tables = new TableInfo[0];
    TableInfo[] views = new TableInfo[0];
    if (tableTypes == null) {
      tableTypes = new String[] { "TABLE", "VIEW" };
    }
    for (int i = 0; i < tableTypes.length; i++) {
      if (StringUtils.equalsIgnoreCase("TABLE", tableTypes[i])) {
        tables = queryTables(catalogName, schemaName, tableName, 
          true);
      }
      if (StringUtils.equalsIgnoreCase("VIEW", tableTypes[i])) {
        views = queryTables(catalogName, schemaName, tableName, 
          false);
      }
    }
    TableInfo[] all = mergeTables(tables, views);
    if (!StringUtils.isEmpty(tableName)) {
      for (TableInfo table : all) {
        if (StringUtils.equalsIgnoreCase(table.getTableName(), tableName)) {
          return new TableInfo[] { table };
        }
      }
      return new TableInfo[0];
    }

    return all;
  }

  /**
   * Loads primary-key names first so readColumnInfo can mark key columns, then reads getColumns
   * with no column filter. The columnName argument is not used.
   */
  @Override
  public ColumnInfo[] getColumns(String catalogName, String schemaName, String tableName, String columnName)
    throws Exception
  {
    AbstractRealDbAccess parent = getParent();
    if (parent != null) {
      return parent.getColumns(catalogName, schemaName, tableName, 
        columnName);
    }
    ensureOpen();

    logMessage(2, "Invoking getColumns({0}, {1}, {2})", new Object[] { catalogName, schemaName, tableName });

    List keys = getPrimaryKeysInternal(catalogName, schemaName, tableName);

    DatabaseMetaData meta = this.nativeConnection.getMetaData();
    ResultSet result = meta.getColumns(catalogName, schemaName, tableName, 
      null);

    ResultSetReader wrapper = new ResultSetReader(result);
    return readColumns(wrapper, keys, catalogName, schemaName, 
      tableName);
  }

  /**
   * Unlike the other metadata methods, this one does not call ensureOpen, so nativeConnection must
   * already be set.
   */
  @Override
  public PrimaryKeyInfo[] getPrimaryKeys(String catalogName, String schemaName, String tableName)
    throws Exception
  {
    AbstractRealDbAccess parent = getParent();
    if (parent != null) {
      return parent.getPrimaryKeys(catalogName, schemaName, tableName);
    }
    ResultSet pks = this.nativeConnection.getMetaData()
      .getPrimaryKeys(catalogName, schemaName, tableName);

    return readPrimaryKeys(new ResultSetReader(pks), catalogName, schemaName);
  }

  /**
   * A direction of 1 reads the imported keys, meaning the keys this table references; any other value
   * reads the exported keys.
   */
  @Override
  public ForeignKeyInfo[] getForeignKeys(String catalogName, String schemaName, String tableName, int direction)
    throws Exception
  {
    AbstractRealDbAccess parent = getParent();
    if (parent != null) {
      return parent
        .getForeignKeys(catalogName, schemaName, tableName, 
        direction);
    }
    ResultSetReader keys;
    if (direction == 1)
      keys = new ResultSetReader(
        this.nativeConnection.getMetaData().getImportedKeys(catalogName, 
        schemaName, tableName));
    else {
      keys = new ResultSetReader(
        this.nativeConnection.getMetaData().getExportedKeys(catalogName, 
        schemaName, tableName));
    }
    return readForeignKeys(keys, catalogName, schemaName);
  }

  /**
   * Calls getIndexInfo with unique set to false, so non-unique indexes are included, and with
   * approximate set to true.
   */
  @Override
  public IndexInfo[] getIndexes(String catalogName, String schemaName, String tableName)
    throws Exception
  {
    AbstractRealDbAccess parent = getParent();
    if (parent != null) {
      return parent.getIndexes(catalogName, schemaName, tableName);
    }
    ensureOpen();
    logMessage(5, "Invoking getIndexes({0}, {1}, {2})", new Object[] { catalogName, schemaName, tableName });

    DatabaseMetaData meta = this.nativeConnection.getMetaData();
    ResultSet indexes = meta.getIndexInfo(catalogName, schemaName, 
      tableName, false, true);

    ResultSetReader wrapper = new ResultSetReader(indexes);
    if (wrapper == null) {
      logWithLevel("Success getIndexes. Count: <Empty>.", 5);

      return null;
    }

    try {
      return readIndexes(wrapper, catalogName, schemaName);
    }
    finally {
      try {
        wrapper.close();
      }
      catch (Exception ignored)
      {
      }
    }
  }

  /**
   * Fetches every procedure in the catalog and schema with no name pattern. readProcedures then
   * filters by procedureName, case-insensitively.
   */
  @Override
  public SpInfo[] getProcedures(String catalogName, String schemaName, String procedureName)
    throws Exception
  {
    AbstractRealDbAccess parent = getParent();
    if (parent != null) {
      return parent.getProcedures(catalogName, schemaName, 
        procedureName);
    }
    ensureOpen();
    logMessage(5, "Invoking getProcedures({0}, {1}, {2})", new Object[] { catalogName, schemaName, procedureName });

    DatabaseMetaData meta = this.nativeConnection.getMetaData();
    ResultSet procs = meta.getProcedures(catalogName, schemaName, null);
    ResultSetReader wrapper = new ResultSetReader(procs);
    return readProcedures(wrapper, catalogName, schemaName, 
      procedureName);
  }

  /**
   * Passes procedureName to getProcedureColumns as a name pattern, with no column filter.
   */
  @Override
  public SpParameterInfo[] getProcedureParameters(String catalogName, String schemaName, String procedureName)
    throws Exception
  {
    AbstractRealDbAccess parent = getParent();
    if (parent != null) {
      return parent.getProcedureParameters(catalogName, schemaName, 
        procedureName);
    }
    ensureOpen();
    logMessage(5, "Invoking getProcedureParameters({0}, {1}, {2})", new Object[] { catalogName, schemaName, procedureName });

    DatabaseMetaData meta = this.nativeConnection.getMetaData();
    ResultSet params = meta.getProcedureColumns(catalogName, schemaName, 
      procedureName, null);

    ResultSetReader wrapper = new ResultSetReader(params);
    return readProcedureParameters(wrapper, catalogName, schemaName, 
      procedureName);
  }

  /**
   * Unlike getProcedures, the name goes straight to the driver as a pattern.
   */
  @Override
  public SpInfo[] getFunctions(String catalogName, String schemaName, String procedureName)
    throws Exception
  {
    AbstractRealDbAccess parent = getParent();
    if (parent != null) {
      return parent.getFunctions(catalogName, schemaName, 
        procedureName);
    }
    ensureOpen();
    logMessage(5, "Invoking getFunctions({0}, {1}, {2})", new Object[] { catalogName, schemaName, procedureName });

    DatabaseMetaData meta = this.nativeConnection.getMetaData();
    ResultSet functions = 
      meta.getFunctions(catalogName, schemaName, procedureName);

    ResultSetReader wrapper = new ResultSetReader(functions);
    return readFunctions(wrapper, catalogName, schemaName, 
      procedureName);
  }

  @Override
  public SpParameterInfo[] getFunctionParameters(String catalogName, String schemaName, String functionName)
    throws Exception
  {
    AbstractRealDbAccess parent = getParent();
    if (parent != null) {
      return parent.getFunctionParameters(catalogName, schemaName, 
        functionName);
    }
    ensureOpen();

    logMessage(5, "Invoking getFunctionParameters({0}, {1}, {2})", new Object[] { catalogName, schemaName, functionName });

    DatabaseMetaData meta = this.nativeConnection.getMetaData();
    ResultSet params = meta.getFunctionColumns(catalogName, schemaName, 
      functionName, null);

    ResultSetReader wrapper = new ResultSetReader(params);
    return readFunctionParameters(wrapper, catalogName, 
      schemaName, functionName);
  }

  /**
   * Main execution path. It opens the connection if needed and picks the SQL: the original text in
   * pass-through mode, otherwise the text rebuilt by buildQueryString, made into a call for
   * command type 4. It answers sys_datatypes and last-identity selects directly. Otherwise it
   * chooses prepareCall, prepareStatement or createStatement, sets the timeout and binds
   * parameters at 1-based indexes. The result is a CallableResult, an UpdateResult for writes and
   * DDL, or a ResultSetWrapper that takes ownership of the statement.
   */
  @Override
  public IResultSet executeQuery(IDataStatement ds, QueryParameterCollection paramCollection, int startIndex)
    throws Exception
  {
    AbstractRealDbAccess parent = getParent();
    if (parent != null) {
      return parent.executeQuery(ds, paramCollection, startIndex);
    }
    SQLQuery query = ds.getQuery();
    SqlTable table = null;
    // The target table, if any, lets ensureConnection serve system metadata tables even when the
    // native connection is closed.
    if ((query.getQuery() != null) && (query.getQuery().getStatement() != null))
      table = query.getQuery().getStatement().getTable();
    ensureConnection(table);
    String sql = null;
    Statement statement;
    // Pass-through mode is on when either the statement or the connection's QueryPassthrough
    // property asks for it.
    if ((ds.getQueryPassThrough()) || 
      (StringUtils.toBoolean(this.connection.getConnectionProperty("QueryPassthrough"), false)))
    {
      if (StringUtils.isEmpty(query.getQuery().getOriginal()))
        throw Messages.createException(getProviderName(), "The query string is empty.", new Object[0]);

      sql = query.getQuery().getOriginal();
      logMessage(5, "Invoking PassThrough query. SQL: {0}", new Object[] { sql });
    }
    else {
      sql = buildQueryString(query);
      // Command type 4 treats the text as a procedure name. When validation is on, which is the
      // default, the supplied parameters are replaced by a list built from the procedure's
      // metadata before the call text is made.
      if (query.getCommandType() == AbstractDriverAccess.COMMAND_TYPE_4) {
        if (StringUtils.toBoolean(
          getConnectionProperty("validatestoredprocedureparameters"), 
          true))
        {
          paramCollection = buildProcedureParameters(sql, 
            paramCollection);
        }

        sql = buildProcedureCall(sql, paramCollection);
      }
    }

    // A SELECT on sys_datatypes is answered from the cached type list without calling the driver.
    // A SELECT flagged as from-last returns the identity value for lastTable.
    if ((query.getQuery() != null) && (query.getQuery().getSelect() != null)) {
      SqlQueryStatement select = query.getQuery().getSelect();
      if (isDataTypesTable(select.getTableName())) {
        return executeMetadataQuery(query.getQuery(), 
          paramCollection, startIndex);
      }

      if (select.getFromLast()) {
        return getIdentityResultSet(this.lastTable);
      }

    }

    String executedSql = sql;

    // The same condition is repeated for binding and for the result type: command type 4, or a
    // parsed stored-procedure call unless RunCallStatementAsQuery is set, uses a
    // CallableStatement.
    if ((query.getCommandType() == AbstractDriverAccess.COMMAND_TYPE_4) || (
      (query.getQuery().IsStoredProcedure()) && 
      (!getRealDbOptions().RunCallStatementAsQuery)))
      statement = this.nativeConnection.prepareCall(sql);
    else if ((paramCollection != null) && (paramCollection.size() > 0))
      statement = this.nativeConnection.prepareStatement(sql);
    else {
      statement = this.nativeConnection.createStatement();
    }

    // Registers the JDBC statement with the wrapper so that cancelQuery can cancel it.
    if ((ds instanceof RealDbStatement)) {
      ((RealDbStatement)ds).setStatement(statement);
    }

    // A statement timeout above zero takes priority; otherwise commandTimeout applies.
    if (ds.getTimeout() > 0)
      setQueryTimeout(statement, ds.getTimeout());
    else
      setQueryTimeout(statement, this.commandTimeout);
    if ((paramCollection != null) && (paramCollection.size() > 0))
    {
      if ((query.getCommandType() == AbstractDriverAccess.COMMAND_TYPE_4) || (
        (query.getQuery().IsStoredProcedure()) && 
        (!getRealDbOptions().RunCallStatementAsQuery))) {
        // With validation off, this array holds only nulls. In that case bindProcedureParameter
        // names unnamed parameters p plus their index.
        SpParameterInfo[] params = 
          getProcedureParameterInfos(query, paramCollection);

        for (int i = 0; i < paramCollection.size(); i++) {
          QueryParameter queryParam = paramCollection
            .get(i);
          bindProcedureParameter((PreparedStatement)statement, 
            queryParam, params[i], i + 1);
        }
      }
      else {
        for (int i = 0; i < paramCollection.size(); i++) {
          bindQueryParameter((PreparedStatement)statement, 
            paramCollection.get(i), 
            i + 1);
        }
      }
    }

    // The CallableResult receives the open statement and the parameter list, so output values can
    // be read after execution.
    if ((query.getCommandType() == AbstractDriverAccess.COMMAND_TYPE_4) || (
      (query.getQuery().IsStoredProcedure()) && 
      (!getRealDbOptions().RunCallStatementAsQuery))) {
      return new CallableResult((CallableStatement)statement, 
        paramCollection, this);
    }

    ResultSet result = null;
    // Writes and DDL run through execute and report getUpdateCount. The statement is always closed
    // here, so the caller only receives the row count.
    if ((query.getQuery().getStatementType() == StatementType.INSERT) || 
      (query.getQuery().getStatementType() == StatementType.UPDATE) || 
      (query.getQuery().getStatementType() == StatementType.UPSERT) || 
      (query.getQuery().getStatementType() == StatementType.DELETE) || 
      (query.getQuery().getStatementType() == StatementType.CREATE) || 
      (query.getQuery().getStatementType() == StatementType.ALTERTABLE) || 
      (query.getQuery().getStatementType() == StatementType.DROP) || 
      (query.getQuery().getStatementType() == StatementType.REPLICATE) || 
      (query.getQuery().getStatementType() == StatementType.CACHE) || 
      (query.getQuery().getStatementType() == StatementType.CHECKCACHE)) {
      int rows = 0;
      try {
        if ((statement instanceof PreparedStatement))
          ((PreparedStatement)statement).execute();
        else
          statement.execute(sql);
        rows = statement.getUpdateCount();
      } catch (Exception e) {
        logLazy(1, () -> StringUtils.formatMessage(
          "Failed to execute {0}, {1}.", 
          true, new Object[] { executedSql, 
          StringUtils.getErrorMessage(e) }));

        throw e;
      } finally {
        if (statement != null) {
          try {
            statement.close();
          }
          catch (Exception e) {
            String message = "Failed to close statement {0}, {1}.";
            logLazy(1, () -> StringUtils.formatMessage(message, 
              true, new Object[] { executedSql, 
              StringUtils.getErrorMessage(e) }));
          }
          statement = null;
        }
      }
      // lastTable is recorded only under autocommit, for a later select-from-last identity lookup.
      if ((query.getQuery().getStatement() != null) && 
        (getAutoCommit())) {
        this.lastTable = ds
          .getQuery().getQuery().getStatement()
          .getTable();
      }
      logMessage(5, "Succeed to execute {0}, RowsAffected: {1}.", new Object[] { sql, rows + "" });

      return new UpdateResult(rows, null);
    }
    try
    {
      if ((statement instanceof PreparedStatement))
        ((PreparedStatement)statement).execute();
      else {
        statement.execute(sql);
      }
      result = statement.getResultSet();
      // A statement that produced no result set gives UpdateResult(-1) and is closed. Otherwise
      // the statement stays open and the ResultSetWrapper owns it.
      if (result == null) {
        try {
          return new UpdateResult(-1, null);
        } finally {
          if (statement != null) {
            try {
              statement.close();
            }
            catch (Exception e) {
              String message = "Failed to close statement {0}, {1}.";
              logLazy(1, () -> StringUtils.formatMessage(message, 
                true, new Object[] { executedSql, 
                StringUtils.getErrorMessage(e) }));
            }
            statement = null;
          }
        }
      }
      logMessage(5, "Succeed to execute {0}.", new Object[] { sql });

      return new ResultSetWrapper(statement, result, 
        query.getQuery().getStatement(), -1, this);
    }
    catch (Exception e)
    {
      logLazy(1, () -> StringUtils.formatMessage(
        "Failed to execute {0}, {1}.", 
        true, new Object[] { executedSql, 
        StringUtils.getErrorMessage(e) }));

      // On failure the statement is closed before the exception is rethrown, because no wrapper
      // will own it.
      if (statement != null) {
        try {
          statement.close();
        }
        catch (Exception closeError) {
          String message = "Failed to execute {0}, {1}.";
          logLazy(1, () -> StringUtils.formatMessage(message, 
            true, new Object[] { executedSql, 
            StringUtils.getErrorMessage(e) }));
        }
        statement = null;
      }
      throw e;
    }
  }

  /**
   * Creates a RealDbStatement bound to the root instance's connection.
   */
  @Override
  public IDataStatement createStatement(SQLQuery query) throws Exception
  {
    AbstractRealDbAccess parent = getParent();
    if (parent != null) {
      return parent.createStatement(query);
    }
    return new RealDbStatement(
      this.connection, query);
  }

  /**
   * The base prepares nothing and returns null.
   */
  @Override
  public PreparedResult prepareQuery(IDataStatement ds) throws Exception
  {
    AbstractRealDbAccess parent = getParent();
    if (parent != null) {
      return parent.prepareQuery(ds);
    }
    return null;
  }

  @Override
  public String getDataAccessName()
  {
    return "RealDbDataAccess";
  }

  /**
   * Hooks that run around a transfer. At the root they do nothing.
   */
  public void prepareTransferTable(SqlTable srcTable, TransferOptions options)
    throws Exception
  {
    AbstractRealDbAccess parent = getParent();
    if (parent != null) {
      parent.prepareTransferTable(srcTable, options);
      return;
    }
  }

  public void finishTransferTable(SqlTable srcTable, TransferOptions options)
    throws Exception
  {
    AbstractRealDbAccess parent = getParent();
    if (parent != null) {
      parent.finishTransferTable(srcTable, options);
      return;
    }
  }

  public ITransformEvents getTransformEvents()
  {
    return null;
  }

  /**
   * Works on a copy of the options, so the caller's object is never changed. bulkSupported is true
   * when SqlCap is null or lists bulkdelete (delete option 4) or bulkinsert (otherwise). Unless
   * incremental mode is set, it first tries mode 4; if that mode's capabilities are missing, it
   * forces incremental mode and logs the reason. Whenever mode 4 is not chosen, the requested mode
   * is checked and its error thrown.
   */
  @Override
  public TransferResult transferResultSet(IResultSet srcRs, SqlTable destTable, TransferOptions options)
    throws Exception
  {
    AbstractRealDbAccess parent = getParent();
    if (parent != null) {
      return parent.transferResultSet(srcRs, destTable, options);
    }
    if (this.transferHandler == null) {
      this.transferHandler = createTransferHandler();
    }
    TransferOptions newOptions = options.copy();

    RealDbOption realDbOptions = getRealDbOptions();

    if (newOptions.hasOption(4)) {
      newOptions.bulkSupported = (
        (realDbOptions.SqlCap == null) || 
        (StringUtils.indexOf(realDbOptions.SqlCap, "bulkdelete") > 
        -1));
    }
    else {
      newOptions.bulkSupported = (
        (realDbOptions.SqlCap == null) || (
        StringUtils.indexOf(realDbOptions.SqlCap, "bulkinsert") > 
        -1));
    }

    boolean tempTableInsert = false;
    ((BatchCallback)this.transferHandler).setMode(options.transferMode);
    // Read before any override, so the capability check below uses the caller's mode even after
    // the handler has been switched to 0.
    int mode = ((BatchCallback)this.transferHandler).getMode();
    if (!newOptions.incrementalMode) {
      Exception e = checkTransferCapabilities(4, 
        newOptions);
      if (e == null) {
        ((BatchCallback)this.transferHandler).setMode(4);
        tempTableInsert = true;
      }
      else {
        newOptions.incrementalMode = true;
        logLazyWithModule(2, 
          LogCategory.EXECUTION.withConnId(getUserConnectionId()), 
          () -> StringUtils.formatMessage(
          "Forced to apply the 'INCREMENTAL MODE' option. {0}", 
          true, new Object[] { StringUtils.getErrorMessage(e) }));
      }
    }
    else {
      ((BatchCallback)this.transferHandler).setMode(0);
    }
    if (!tempTableInsert) {
      Exception e = checkTransferCapabilities(mode, newOptions);
      if (e != null) {
        throw e;
      }
    }
    return this.transferHandler.transferResultSet(srcRs, destTable, newOptions);
  }

  /**
   * Reads the driver flag once. After that the cached value is returned, including values written
   * by setAutoCommit.
   */
  @Override
  public boolean getAutoCommit() throws Exception
  {
    AbstractRealDbAccess parent = getParent();
    if (parent != null) {
      return parent.getAutoCommit();
    }
    if (!this.autoCommitLoaded) {
      this.autoCommit = this.nativeConnection.getAutoCommit();
      this.autoCommitLoaded = true;
    }
    return this.autoCommit;
  }

  /**
   * An SQLException with SQLState S1011 is swallowed and the cached flag is still updated. Any
   * other state propagates and leaves the cache as it was.
   */
  @Override
  public void setAutoCommit(boolean autoCommit) throws Exception
  {
    AbstractRealDbAccess parent = getParent();
    if (parent != null) {
      parent.setAutoCommit(autoCommit);
      return;
    }
    ensureOpen();
    try
    {
      this.nativeConnection.setAutoCommit(autoCommit);
    } catch (SQLException e) {
      if (!"S1011".equals(e.getSQLState())) {
        throw e;
      }
    }
    this.autoCommit = autoCommit;
  }

  /**
   * Only ensures the connection and logs. commitTransaction and rollbackTransaction act directly
   * on the native connection, which JDBC requires to have autocommit turned off.
   */
  @Override
  public void beginTransaction()
    throws Exception
  {
    AbstractRealDbAccess parent = getParent();
    if (parent != null) {
      parent.beginTransaction();
      return;
    }
    ensureOpen();
    logWithLevel("Invoking beginTransaction. SQL: ", 5);
  }

  @Override
  public void commitTransaction()
    throws Exception
  {
    AbstractRealDbAccess parent = getParent();
    if (parent != null) {
      parent.commitTransaction();
      return;
    }
    ensureOpen();
    logWithLevel("Invoking commitTransaction. ", 5);
    this.nativeConnection.commit();
  }

  @Override
  public void rollbackTransaction()
    throws Exception
  {
    AbstractRealDbAccess parent = getParent();
    if (parent != null) {
      parent.rollbackTransaction();
      return;
    }
    ensureOpen();
    logWithLevel("Invoking rollbackTransaction. ", 5);
    this.nativeConnection.rollback();
  }

  /**
   * Maps the JDBC levels 1, 2, 4 and 8 to this class's constants; for example
   * TRANSACTION_READ_COMMITTED (2) becomes 4096. Any other level, such as 0, returns the last
   * value stored by setIsolationLevel, or -1.
   */
  @Override
  public int getIsolationLevel()
    throws Exception
  {
    AbstractRealDbAccess parent = getParent();
    if (parent != null) {
      return parent.getIsolationLevel();
    }
    ensureOpen();
    switch (this.nativeConnection.getTransactionIsolation()) {
    case Connection.TRANSACTION_READ_UNCOMMITTED:
      return ISOLATION_READ_UNCOMMITTED;
    case Connection.TRANSACTION_READ_COMMITTED:
      return ISOLATION_READ_COMMITTED;
    case Connection.TRANSACTION_REPEATABLE_READ:
      return ISOLATION_REPEATABLE_READ;
    case Connection.TRANSACTION_SERIALIZABLE:
      return ISOLATION_SERIALIZABLE;
    }
    return this.isolationLevel;
  }

  /**
   * Stores the value, then maps 256, 4096, 65536 or 1048576 to JDBC levels 1, 2, 4 or 8. Any other
   * value passes 0 to setTransactionIsolation.
   */
  @Override
  public void setIsolationLevel(int value)
    throws Exception
  {
    AbstractRealDbAccess parent = getParent();
    if (parent != null) {
      parent.setIsolationLevel(value);
      return;
    }
    ensureOpen();
    this.isolationLevel = value;
    int isoLevel = Connection.TRANSACTION_NONE;
    switch (value) {
    case ISOLATION_READ_UNCOMMITTED:
      isoLevel = Connection.TRANSACTION_READ_UNCOMMITTED;
      break;
    case ISOLATION_READ_COMMITTED:
      isoLevel = Connection.TRANSACTION_READ_COMMITTED;
      break;
    case ISOLATION_REPEATABLE_READ:
      isoLevel = Connection.TRANSACTION_REPEATABLE_READ;
      break;
    case ISOLATION_SERIALIZABLE:
      isoLevel = Connection.TRANSACTION_SERIALIZABLE;
    }

    this.nativeConnection.setTransactionIsolation(isoLevel);
  }

  @Override
  public void reset()
    throws Exception
  {
    AbstractRealDbAccess parent = getParent();
    if (parent != null) {
      parent.reset();
      return;
    }
  }

  @Override
  public void cancelQuery(IDataStatement ds) throws Exception
  {
    AbstractRealDbAccess parent = getParent();
    if (parent != null) {
      parent.cancelQuery(ds);
      return;
    }
    if ((ds instanceof RealDbStatement)) {
      ((RealDbStatement)ds).cancel();
    }
  }

  /**
   * Created once at the root. The default SqlCap lists CREATE through LIMIT but has no BULKUPSERT
   * entry, and supportsDml(8) looks for exactly that entry.
   */
  @Override
  public RealDbOption getRealDbOptions()
  {
    AbstractRealDbAccess parent = getParent();
    if (parent != null) {
      return parent.getRealDbOptions();
    }
    if (this.options == null) {
      this.options = new RealDbOption();

      this.options.SqlCap = 
        new String[] { "CREATE", "ALTER", "DROP", "INSERT", "UPDATE", "DELETE", 
        "MERGE", "BULKINSERT", "BULKUPDATE", "BULKDELETE", "ORDERBY", "LIMIT" };
    }

    return this.options;
  }

  @Override
  public IDataAccess getNext() throws Exception
  {
    return null;
  }

  /**
   * Until openConnection has parsed the properties, this returns a new empty table that is not
   * stored.
   */
  @Override
  public Hashtable getDriverProperties() {
    AbstractRealDbAccess parent = getParent();
    if (parent != null) return parent.getDriverProperties();
    if (this.driverProperties == null) {
      return new Hashtable();
    }
    return this.driverProperties;
  }

  /**
   * Requires an open connection. The major and minor versions are read from the driver metadata on
   * the first call and cached.
   */
  public ServerVersion getServerVersion()
    throws Exception
  {
    AbstractRealDbAccess parent = getParent();
    if (parent != null) return parent.getServerVersion();
    if (this.nativeConnection == null) {
      throw new CacheMissException("RealDBException", 
        "The connection is not open.");
    }
    if (this.serverVersion == null) {
      this.serverVersion = new ServerVersion(this.nativeConnection
        .getMetaData().getDatabaseMajorVersion(), this.nativeConnection
        .getMetaData().getDatabaseMinorVersion());
    }
    return this.serverVersion;
  }

  public String getContextId() {
    AbstractRealDbAccess parent = getParent();
    if (parent != null) return parent.getContextId();
    return getConnectionProperty("contextid");
  }

  /**
   * Returns an empty string rather than null when the property is missing, because the value is
   * used in log module ids.
   */
  @Override
  public String getUserConnectionId()
  {
    AbstractRealDbAccess parent = getParent();
    if (parent != null) return parent.getUserConnectionId();
    String userConnId = getConnectionProperty("userconnectionid");
    return userConnId == null ? "" : userConnId;
  }

  public int getRetrieveColumnsOptions() {
    AbstractRealDbAccess parent = getParent();
    if (parent != null) return parent.getRetrieveColumnsOptions();
    return this.retrieveColumnsOptions;
  }

  @Override
  public void setRetrieveColumnsOptions(int option) {
    AbstractRealDbAccess parent = getParent();
    if (parent != null) {
      parent.setRetrieveColumnsOptions(option);
      return;
    }
    this.retrieveColumnsOptions = option;
  }

  /**
   * Unlike most setters, this does not forward to the parent. The value is only used if this
   * instance opens the connection itself.
   */
  @Override
  public void setCustomizedLogger(Object customizedLogger) {
    this.customizedLogger = customizedLogger;
  }

  public void setTokenStoreFactory(Object tokenStoreFactory) {
    AbstractRealDbAccess parent = getParent();
    if (null != parent) {
      parent.setTokenStoreFactory(tokenStoreFactory);
      return;
    }
    this.tokenStoreFactory = tokenStoreFactory;
  }

  /**
   * Stored locally and handed to the driver in openConnection. Log ids come from the
   * userconnectionid property instead.
   */
  public void setUserConnectionId(String userConnectionId) {
    this.userConnectionId = userConnectionId;
  }

  public void setConnectionInterceptor(ConnectionInterceptor connectionInterceptor)
  {
    AbstractRealDbAccess parent = getParent();
    if (parent != null) {
      parent.setConnectionInterceptor(connectionInterceptor);
      return;
    }
    this.connectionInterceptor = connectionInterceptor;
  }

  /**
   * Overwritten from the commandtimeout property on the next openConnection.
   */
  public void setCommandTimeout(int timeout) {
    this.commandTimeout = timeout;
  }

  @Override
  public IRealDbBulkCopy createBulkCopy(int parameterValue, int valueIn) {
    AbstractRealDbAccess parent = getParent();
    if (parent != null) return parent.createBulkCopy(parameterValue, 
      valueIn);
    return null;
  }

  /**
   * Opens the connection lazily if needed, with no table context.
   */
  public void ensureOpen() throws Exception
  {
    ensureConnection((SqlTable)null);
  }

  /**
   * Requires a connection object. On first use it opens the native connection without logging
   * connection details; after that it fails if the native connection has been closed.
   */
  public void ensureConnection(SqlTable table)
    throws Exception
  {
    AbstractRealDbAccess parent = getParent();
    if (parent != null) {
      parent.ensureConnection(table);
      return;
    }

    if (this.connection == null) {
      throw Messages.createException(
        getProviderName(), 
        "The '{0}' connection is not opened", 
        new Object[] { 
        getProviderName() });
    }

    if (this.nativeConnection == null) {
      openConnection(false);
    }
    else if (table != null) {
      // System metadata tables are served even when the native connection is closed.
      if ((!(StringUtils.equalsIgnoreCase(table.getName(), 
        "sys_connection_props"))) && 
        (!(StringUtils.equalsIgnoreCase(table.getName(), 
        "sys_connection_hierarchy"))) && 
        (!(StringUtils.equalsIgnoreCase(table.getName(), 
        "sys_connection_properties"))) && 
        (!(StringUtils.equalsIgnoreCase(table.getName(), 
        "sys_sqlinfo"))) && 
        (!(StringUtils.equalsIgnoreCase(table.getName(), 
        "sys_information"))) && 
        (!(StringUtils.equalsIgnoreCase(table.getName(), 
        "sys_options")))) {
        if (this.nativeConnection.isClosed()) {
          throw Messages.createException(
            getProviderName(), 
            "The '{0}' connection is not opened", 
            new Object[] { 
            getProviderName() + "(internal)" });
        }
      }
    }
    else if (this.nativeConnection.isClosed())
      throw Messages.createException(
        getProviderName(), 
        "The '{0}' connection is not opened", 
        new Object[] { 
        getProviderName() + "(internal)" });
  }

  /**
   * Batch calls go to the root instance's batch manager, which is created on first use.
   */
  @Override
  public void addBatch(IDataStatement ds, SqlParser query)
    throws Exception
  {
    getBatchManager().addBatch(ds, query);
  }

  @Override
  public void addBatch(IDataStatement ds, SqlParser query, QueryParameterCollection paramCollection)
    throws Exception
  {
    getBatchManager().addBatch(ds, query, paramCollection);
  }

  @Override
  public void clearBatch() throws Exception {
    getBatchManager().clearBatch();
  }

  @Override
  public int[] executeBatch() throws Exception
  {
    return getBatchManager().executeBatch();
  }

  @Override
  public int getBatchAffectedRows(int i) {
    return getBatchManager().getBatchAffectedRows(i);
  }

  @Override
  public Exception getBatchError(int i) {
    return getBatchManager().getBatchError(i);
  }

  @Override
  public int getBatchCount() {
    return getBatchManager().getBatchCount();
  }

  /**
   * Context variables are ignored.
   */
  @Override
  public void setContextVariable(String ctxKey, String ctxValue)
  {
  }

  public Connection getNativeConnection()
  {
    AbstractRealDbAccess parent = getParent();
    if (parent != null) return parent.getNativeConnection();
    return this.nativeConnection;
  }

  public DriverHandler getDriver()
  {
    AbstractRealDbAccess parent = getParent();
    if (parent != null) return parent.getDriver();
    return this.driver;
  }

  /**
   * Checks each requested bit in turn, clears it after its check, and stops at the first missing
   * capability. Example: level 5 checks CREATE, clears bit 1 to leave 4, then checks DROP. A null
   * SqlCap allows everything, and any bit above 4 makes the result false.
   */
  public boolean supportsDdl(int level)
  {
    AbstractRealDbAccess parent = getParent();
    if (parent != null) return parent.supportsDdl(level);
    RealDbOption options = getRealDbOptions();
    if (options.SqlCap == null) return true;
    boolean support = true;
    while ((support) && (level > 0)) {
      if ((level & 0x1) > 0) {
        support = support && 
          (StringUtils.indexOf(options.SqlCap, "CREATE") > -1);

        // -2 equals ~1, so this clears only bit 1 and the loop moves on to the next flag.
        level &= -2;
      }
      else if ((level & 0x2) > 0) {
        support = support && 
          (StringUtils.indexOf(options.SqlCap, "ALTER") > -1);

        level &= -3;
      }
      else if ((level & 0x4) > 0) {
        support = support && 
          (StringUtils.indexOf(options.SqlCap, "DROP") > -1);

        level &= -5;
      }
      else {
        support = false;
      }
    }
    return support;
  }

  /**
   * Uses the same loop over bits 1, 2, 4, 8 and 16 for INSERT, UPDATE, DELETE, BULKUPSERT and
   * MERGE. For example, 24 requires both BULKUPSERT and MERGE, and any bit above 16 makes the
   * result false.
   */
  public boolean supportsDml(int level) {
    AbstractRealDbAccess parent = getParent();
    if (parent != null) return parent.supportsDml(level);
    RealDbOption options = getRealDbOptions();
    if (options.SqlCap == null) return true;
    boolean support = true;
    while ((support) && (level > 0)) {
      if ((level & 0x1) > 0) {
        support = support && (
          StringUtils.indexOf(options.SqlCap, "INSERT") > -1);

        level &= -2;
      }
      else if ((level & 0x2) > 0) {
        support = support && (
          StringUtils.indexOf(options.SqlCap, "UPDATE") > -1);

        level &= -3;
      }
      else if ((level & 0x4) > 0) {
        support = support && (
          StringUtils.indexOf(options.SqlCap, "DELETE") > -1);

        level &= -5;
      }
      else if ((level & 0x8) > 0) {
        support = support && (
          StringUtils.indexOf(options.SqlCap, "BULKUPSERT") > -1);

        level &= -9;
      }
      else if ((level & 0x10) > 0) {
        support = support && 
          (StringUtils.indexOf(options.SqlCap, "MERGE") > -1);

        level &= -17;
      }
      else {
        support = false;
      }
    }
    return support;
  }

  /**
   * Shortens the name to maxIdentifierLength with truncateIdentifier and rebuilds the table,
   * copying joins, nested join, subquery, table-valued function, cross apply and pivot. The two
   * branches differ only in whether the alias is copied or set to null. useFullName is not used,
   * and catalog and schema are never shortened.
   */
  public SqlTable limitTableName(SqlTable table, boolean useFullName) {
    String tableName = table.getName();
    if (this.maxIdentifierLength <= 0) return table;
    if (tableName.length() <= this.maxIdentifierLength) return table;
    tableName = truncateIdentifier(tableName, this.maxIdentifierLength);
    if (table.hasAlias()) {
      table = SqlTable.createBuilder(table.getCatalog(), 
        table.getSchema(), tableName)
        .setAlias(table.getAlias())
        .setJoin(table.getJoin())
        .setNestedJoin(
        table.getNestedJoin())
        .setQuery(table.getQuery())
        .setTableValueFunction(table.getTableValueFunction())
        .setCrossApply(table.getCrossApply())
        .setPivot(table.getPivot())
        .build();
    }
    else {
      table = SqlTable.createBuilder(table.getCatalog(), 
        table.getSchema(), tableName)
        .setAlias(null)
        .setJoin(table.getJoin())
        .setNestedJoin(table.getNestedJoin())
        .setQuery(table.getQuery())
        .setTableValueFunction(table.getTableValueFunction())
        .setCrossApply(table.getCrossApply())
        .setPivot(table.getPivot()).build();
    }
    return table;
  }

  /**
   * Merging throws at the root; a subclass must provide it.
   */
  public void mergeTable(SqlTable destTable, SqlTable sourceTable, TransferOptions transferOptions)
    throws Exception
  {
    AbstractRealDbAccess parent = getParent();
    if (parent != null) {
      parent.mergeTable(destTable, sourceTable, transferOptions);
      return;
    }

    throw new NotSupportedException(
      Messages.format("The merge operation is not supported in {0} data base.", new Object[] { getProviderName() }));
  }

  public void mergeTableByKeys(SqlTable destTable, SqlTable sourceTable, ColumnInfo[] destPrimaryKeys, ColumnInfo[] sourcePrimaryKeys, TransferOptions transferOptions)
    throws Exception
  {
    AbstractRealDbAccess parent = getParent();
    if (parent != null) {
      parent.mergeTableByKeys(destTable, sourceTable, destPrimaryKeys, 
        sourcePrimaryKeys, transferOptions);
      return;
    }

    throw new NotSupportedException(
      Messages.format("The merge operation is not supported in {0} data base.", new Object[] { getProviderName() }));
  }

  /**
   * Builds DROP TABLE text, adding IF EXISTS when supportCatalogSchema is true, parses it with the
   * driver's dialect and runs it through executeSql. Any failure is rethrown with the rendered
   * table name in the message.
   */
  public void dropTable(SqlTable table, boolean supportCatalogSchema)
    throws Exception
  {
    AbstractRealDbAccess parent = getParent();
    if (parent != null) {
      parent.dropTable(table, supportCatalogSchema);
      return;
    }

    String dropSql = "DROP TABLE " + (
      supportCatalogSchema ? "IF EXISTS " : "") + 
      buildTableSql(table);
    SqlDropStatement dropStatement = new SqlDropStatement(
      new SqlTokenizer(dropSql), getDriver()
      .getDialectProcessor());
    SQLQuery query = new SQLQuery(
      new SqlParser(dropStatement), AbstractDriverAccess.COMMAND_TYPE_1);

    try
    {
      executeSql(query, null, 0);
    } catch (Exception e) {
      throw new Exception("Failed to drop table '" + 
        buildTableSql(table) + "', error: " + 
        StringUtils.getErrorMessage(e), e);
    }
  }

  /**
   * Keyword used for temporary tables. The base ignores the create argument.
   */
  public String getTemporaryKeyword(boolean create)
    throws Exception
  {
    return "TEMPORARY";
  }

  public SqlTable createTempTable(SqlTable srcTable, SqlTable destTable, boolean copyStructure, TransferOptions options)
    throws Exception
  {
    AbstractRealDbAccess parent = getParent();
    if (parent != null) {
      return parent.createTempTable(srcTable, destTable, 
        copyStructure, options);
    }
    throw new NotSupportedException(
      Messages.format("The create temp table operation is not supported in {0} data base.", new Object[] { getProviderName() }));
  }

  public PreparedStatement prepareUpsert(SqlTable table, ColumnInfo[] columns, Integer[] columnMap)
    throws Exception
  {
    AbstractRealDbAccess parent = getParent();
    if (parent != null) {
      return parent.prepareUpsert(table, columns, 
        columnMap);
    }
    throw new NotSupportedException(
      Messages.format("'{0}' operation is not supported in '{1}' database.", new Object[] { "Prepare Upsert Statement", getProviderName() }));
  }

  public void setUpsertParameters(PreparedStatement preparedStatement, Object[] values)
    throws Exception
  {
    AbstractRealDbAccess parent = getParent();
    if (parent != null) {
      parent.setUpsertParameters(preparedStatement, values);
      return;
    }
    throw new NotSupportedException(
      Messages.format("'{0}' operation is not supported in '{1}' database.", new Object[] { "Set Upsert Statement Parameters", getProviderName() }));
  }

  /**
   * Turns a parsed statement into final SQL text. The query modifier may rewrite it first. A clone
   * of rebuildOptions enables LIMIT and OFFSET without changing the shared options. The builder
   * renders the text, which is parsed again with the builder's dialect and passed to the driver's
   * buildQuery. openConnection must have set rebuildOptions and driver first.
   */
  public String buildSql(SqlStatement stmt) throws Exception
  {
    AbstractRealDbAccess parent = getParent();
    if (parent != null) return parent.buildSql(stmt);
    SqlParser query = new SqlParser(stmt);
    if (this.queryModifier != null) this.queryModifier.modify(query);
    SqlBuilder builder = SqlBuilder.createBuilder();

    RebuildOptions options = this.rebuildOptions.clone();
    options.setUseLimit(true);
    options.setUseOffset(true);
    builder.setBuildOptions(options);
    builder.setStatement(query.getStatement());
    String sql = builder.build();
    return this.driver.buildQuery(
      SqlParser.Parse(sql, builder
      .GetDialectProcessor()));
  }

  /**
   * Logs at the given level with a [RealDB:provider] prefix, under the data-access category tagged
   * with the user connection id.
   */
  public void logWithLevel(String message, int level)
  {
    AbstractRealDbAccess parent = getParent();
    if (parent != null) {
      parent.logWithLevel(message, level);
      return;
    }
    logMessageWithModule(level, 
      LogCategory.DATA_ACCESS.withConnId(getUserConnectionId()), "[RealDB:" + 
      getProviderName() + "]" + message, new Object[0]);
  }

  public void logMessage(int level, String message, Object... args)
  {
    AbstractRealDbAccess parent = getParent();
    if (parent != null) {
      parent.logMessage(level, message, args);
      return;
    }
    logMessageWithModule(level, 
      LogCategory.DATA_ACCESS.withConnId(getUserConnectionId()), "[RealDB:" + 
      getProviderName() + "]" + message, args);
  }

  /**
   * Logging is skipped without error when there is no connection or logger.
   */
  public void logMessageWithModule(int level, ILogModule module, String message, Object... args)
  {
    AbstractRealDbAccess parent = getParent();
    if (parent != null) {
      parent.logMessageWithModule(level, module, message, args);
      return;
    }
    if ((this.connection != null) && 
      (this.connection.getLogger() != null))
      this.connection.getLogger().log(level, module, message, 
        args);
  }

  /**
   * Lets callers skip building log arguments. It checks only the data-access category.
   */
  private boolean isLogEnabled(int level)
  {
    AbstractRealDbAccess parent = getParent();

    if (parent != null) return parent.isLogEnabled(level);

    ILogger logger = this.connection == null ? null : 
      this.connection.getLogger();

    return (logger != null) && (logger.isEnabled(level, LogCategory.DATA_ACCESS)); } 
  /**
   * The message is built inside a supplier, prefixed with [RealDB:provider], and handed to the
   * logger without being evaluated first.
   */
  private void logLazy(int level, ILogMessageSupplier supplier) {
    AbstractRealDbAccess parent = getParent();
    if (parent != null) {
      parent.logLazy(level, supplier);
      return;
    }
    ILogger logger = this.connection == null ? null : 
      this.connection.getLogger();

    if (logger == null) {
      return;
    }
    logger.log(level, LogCategory.DATA_ACCESS
      .withConnId(getUserConnectionId()), () -> "[RealDB:" + 
      getProviderName() + "]" + supplier.get()); } 
  /**
   * Unlike logLazy, no prefix is added and the caller's module is used as given.
   */
  private void logLazyWithModule(int level, ILogModule module, ILogMessageSupplier supplier) {
    AbstractRealDbAccess parent = getParent();
    if (parent != null) {
      parent.logLazyWithModule(level, module, supplier);
      return;
    }
    ILogger logger = this.connection == null ? null : 
      this.connection.getLogger();

    if (logger != null)
      logger.log(level, module, supplier);
  }

  /**
   * Locking and unlocking throw at the root.
   */
  public void lockTables(List<SqlTable> tables, int lockMode) throws Exception
  {
    AbstractRealDbAccess parent = getParent();
    if (parent != null) {
      parent.lockTables(tables, lockMode);
    }
    else
      throw new NotSupportedException("Locking tables is not supported.");
  }

  public void unlockTables() throws Exception
  {
    AbstractRealDbAccess parent = getParent();
    if (parent != null) {
      parent.unlockTables();
    }
    else
      throw new NotSupportedException("Unlocking tables is not supported.");
  }

  /**
   * Returns the primary-key column names for one table. An empty table name returns an empty list
   * before anything is opened.
   */
  List<String> getPrimaryKeysInternal(String catalogName, String schemaName, String tableName)
    throws Exception
  {
    logMessage(5, "Invoking GetPrimaryKeysInternal({0}, {1}, {2})", new Object[] { catalogName, schemaName, tableName });

    ArrayList result = new ArrayList();
    if (StringUtils.isEmpty(tableName)) {
      return result;
    }

    ensureOpen();

    ResultSet primaryKeys = 
      this.nativeConnection.getMetaData().getPrimaryKeys(catalogName, 
      schemaName, tableName);
    return readPrimaryKeyNames(new ResultSetReader(primaryKeys), catalogName, schemaName, tableName);
  }

  /**
   * Parses the SQL only to find its table for ensureConnection. It then prepares and runs the
   * original text unchanged, with no rebuild or dialect conversion, binding parameters by
   * position. The returned reader holds both the statement and the result set, and the caller must
   * close it.
   */
  public ResultSetReader executeSimpleQuery(String sql, QueryParameterCollection paramCollection) throws Exception
  {
    AbstractRealDbAccess parent = getParent();
    if (parent != null) return parent
      .executeSimpleQuery(sql, paramCollection);
    SqlParser query = SqlParser.Parse(sql);

    SqlTable table = null;
    if (query.getStatement() != null)
      table = query.getStatement().getTable();
    ensureConnection(table);
    PreparedStatement statement = this.nativeConnection.prepareStatement(sql);
    try {
    setQueryTimeout(statement, this.commandTimeout);

    if ((paramCollection != null) && (paramCollection.size() > 0)) {
      for (int i = 0; i < paramCollection.size(); i++) {
        QueryParameter queryParam = paramCollection.get(i);
        bindQueryParameter(statement, queryParam, i + 1);
      }
    }
    logMessage(5, "Invoking executeSimpleQuery. SQL: {0}", new Object[] { sql });
    return new ResultSetReader(statement, statement.executeQuery());
    }
    catch (Exception e) {
      try {
        statement.close();
      }
      catch (Exception ignored)
      {
      }
      throw e;
    }
  }

  /**
   * Makes one getTables call per kind, filtered by a single table type.
   */
  protected TableInfo[] queryTables(String catalogName, String schemaName, String tableName, boolean isTable)
    throws Exception
  {
    DatabaseMetaData meta = this.nativeConnection.getMetaData();
    ResultSet tables = meta.getTables(catalogName, schemaName, 
      tableName, 
      new String[] { isTable ? 
      "TABLE" : "VIEW" });

    return readTables(new ResultSetReader(tables), catalogName, schemaName, isTable);
  }

  /**
   * Joins the two arrays with tables first. Both arguments must be non-null.
   */
  protected TableInfo[] mergeTables(TableInfo[] tables, TableInfo[] views)
  {
    TableInfo[] merged = new TableInfo[tables.length + views.length];

    for (int i = 0; i < tables.length; i++) {
      merged[i] = tables[i];
    }
    for (int i = 0; i < views.length; i++) {
      merged[(tables.length + i)] = views[i];
    }
    return merged;
  }

  /**
   * Reads column index + 1, since index is 0-based. LONGVARBINARY (-4) comes back as a stream,
   * LONGVARCHAR and CLOB as Clob, and LONGNVARCHAR and NCLOB as NClob. TIME is read as text,
   * normalized and parsed into a TimeValue. Unlisted types use getObject.
   */
  protected Object getResultValue(ResultSet rs, int index, int sqlType)
    throws Exception
  {
    Object value = null;

    if (sqlType == Types.LONGVARBINARY) {
      value = rs.getBinaryStream(index + 1);
    } else if (sqlType == Types.LONGVARCHAR) {
      value = rs.getClob(index + 1);
    } else if (sqlType == Types.CLOB) {
      value = rs.getClob(index + 1);
    } else if ((sqlType == Types.LONGNVARCHAR) || (sqlType == Types.NCLOB)) {
      value = rs.getNClob(index + 1);
    } else if (sqlType == Types.DATE) {
      value = rs.getDate(index + 1);
    } else if (sqlType == Types.TIME) {
      String stringValue = ColumnUtils.normalizeTime(rs
        .getString(index + 1));
      value = stringValue == null ? null : TimeValue.parse(stringValue);
    } else if (sqlType == Types.TIMESTAMP) {
      value = rs.getTimestamp(index + 1);
    } else if (sqlType == Types.VARCHAR) {
      value = rs.getString(index + 1);
    } else {
      value = rs.getObject(index + 1);
    }

    return value;
  }

  /**
   * Starts from the driver's options and sets lower-case and upper-case identifier storage from
   * connection properties, both off by default. normalizeIdentifier checks the upper-case setting
   * first.
   */
  public RebuildOptions createRebuildOptions()
    throws Exception
  {
    AbstractRealDbAccess parent = getParent();
    if (parent != null) {
      return parent.createRebuildOptions();
    }
    RebuildOptions options = this.driver.getRebuildOptions();

    options
      .setStoresLowercaseIdentifiers(StringUtils.toBoolean(
      getConnectionProperty("storeslowercaseidentifiers"), false));

    options
      .setStoresUpperCaseIdentifiers(StringUtils.toBoolean(
      getConnectionProperty("storesuppercaseidentifiers"), false));

    return options;
  }

  /**
   * Cuts the value to maxLength characters and sets truncated[0] to true. The flag is never reset
   * here, so one array can record truncation across several calls. originalValue must not be null.
   */
  public String truncateString(String originalValue, int maxLength, boolean[] truncated)
  {
    AbstractRealDbAccess parent = getParent();
    if (parent != null) {
      return parent.truncateString(originalValue, maxLength, 
        truncated);
    }
    if (originalValue.length() > maxLength) {
      truncated[0] = true;
      return originalValue.substring(0, maxLength);
    }
    return originalValue;
  }

  /**
   * Builds one MetaInfo per result column. When the parsed statement has exactly as many columns
   * as the result, table name and alias come from the statement. Otherwise they come from the
   * driver, where null becomes an empty string and the alias is set to the name. Type names
   * uniqueidentifier and UUID become code 66647 named UUID.
   */
  protected List<MetaInfo> readMetaInfos(ResultSet rs, SqlStatement statement)
    throws Exception
  {
    List metaList = new ArrayList();

    ResultSetMetaData meta = rs.getMetaData();
    int count = rs.getMetaData().getColumnCount();

    for (int i = 0; i < count; i++) {
      String catalogName = null;
      // Any throwable from the driver here leaves the catalog null.
      try {
        catalogName = meta.getCatalogName(i + 1);
      }
      catch (Throwable ignored) {
      }
      String schemaName = meta.getSchemaName(i + 1);
      String tableName = null;
      String tableAlias = null;
      if ((statement != null) && (statement.getColumns() != null) && 
        (statement.getColumns().size() == count)) {
        SqlTable table = getColumnTable(statement, i);
        if (table != null) {
          tableName = table.getName();
          tableAlias = table.getAlias();
        }
      }

      if (tableName == null) {
        tableName = meta.getTableName(i + 1) == null ? 
          "" : 
          meta
          .getTableName(i + 1);

        tableAlias = tableName;
      }

      String columnName = meta.getColumnLabel(i + 1);
      int typeCode = toSqlType(meta.getColumnType(i + 1));
      String typeName = meta.getColumnTypeName(i + 1);
      if ((StringUtils.equalsIgnoreCase("uniqueidentifier", meta
        .getColumnTypeName(i + 1))) || 
        (StringUtils.equalsIgnoreCase("UUID", meta
        .getColumnTypeName(i + 1)))) {
        typeCode = ColumnInfo.DATA_TYPE_UUID;
        typeName = "UUID";
      }
      List extraInfo = new ArrayList();
      extraInfo.add("SystemDataType"); extraInfo.add(typeName);
      extraInfo.add("RealDbExtendDataType"); extraInfo.add(resolveLimit(typeName, typeCode) + "");

      metaList.add(new MetaInfo(i, catalogName, schemaName, 
        tableName, tableAlias, columnName, columnName, 
        typeCode, 
        0, 
        meta
        .getColumnDisplaySize(i + 1), meta.getPrecision(i + 1), 
        meta.getScale(i + 1), false, false, false, 
        meta.isNullable(i + 1) != ResultSetMetaData.columnNoNulls, 
        meta.isReadOnly(i + 1), false, meta.isAutoIncrement(i + 1), null, 
        null, extraInfo));
    }

    return metaList;
  }

  /**
   * Uses the parsed statement if there is one; otherwise it splits the original text into
   * statements and rebuilds each. Command type 4 keeps only the qualified procedure name. Unparsed
   * text or failed parses pass through as written. Parsed procedure calls are wrapped in braces
   * unless RunCallStatementAsQuery is set. The pieces are joined with semicolons, so two
   * statements give first;second.
   */
  protected String buildQueryString(SQLQuery query)
    throws Exception
  {
    StringBuilder sqlBuilder = new StringBuilder();
    SqlParser queryInfo = query.getQuery();
    SqlParser[] parsers;
    if (queryInfo.getStatement() != null)
      parsers = new SqlParser[] { queryInfo };
    else {
      parsers = SqlParser.ParseAll(queryInfo.getOriginal());
    }
    logMessage(5, "Invoking resolveSQLText. SQL: {0}", new Object[] { queryInfo
      .getOriginal() });

    for (int k = 0; k < parsers.length; k++) {
      String sql = null;
      if (query.getCommandType() == AbstractDriverAccess.COMMAND_TYPE_4) {
        String procedureText = parsers[k].getOriginal();
        SqlTable table = SqlTableParser.parseTable(
          new SqlTokenizer(procedureText));
        sql = buildTableSql(SqlTable.createBuilder(
          table.getCatalog(), table.getSchema(), table.getName()).build());
      }
      else if ((parsers[k].getFailedParseException() != null) || 
        (parsers[k].getStatementType() == StatementType.UNPARSED)) {
        sql = parsers[k].getOriginal();
      }
      else if (parsers[k].getStatement() != null) {
        sql = buildSql(parsers[k].getStatement());
        if ((parsers[k].IsStoredProcedure()) && 
          (!getRealDbOptions().RunCallStatementAsQuery))
        {
          sql = "{" + sql + "}";
        }
      }
      else {
        sql = parsers[k].getOriginal();
      }
      if (k != 0) {
        sqlBuilder.append(";");
      }
      sqlBuilder.append(sql);
    }
    String sql = sqlBuilder.toString();
    logMessage(5, "Success build query string. SQL:{0}", new Object[] { sql });

    return sql;
  }

  /**
   * Trims and upper-cases when identifiers are stored upper case, otherwise trims and lower-cases
   * when they are stored lower case. Otherwise the input is returned as is, without trimming.
   * Empty and null values pass through unchanged.
   */
  public String normalizeIdentifier(String identifier) {
    AbstractRealDbAccess parent = getParent();
    if (parent != null) return parent.normalizeIdentifier(identifier);
    if (!StringUtils.isEmpty(identifier)) {
      if (this.rebuildOptions.getStoresUpperCaseIdentifiers()) {
        identifier = identifier.trim().toUpperCase();
      } else if (this.rebuildOptions.getStoresLowercaseIdentifiers()) {
        identifier = identifier.trim().toLowerCase();
      }
    }
    return identifier;
  }

  protected String getConnectionProperty(String propertyName) {
    if (this.connection != null) {
      return this.connection.getConnectionProperty(propertyName);
    }
    return null;
  }

  /**
   * Collects distinct non-empty TABLE_CAT values in row order; duplicates are detected with a
   * case-sensitive comparison. The reader is always closed, and close errors are ignored. A null
   * reader gives an empty array.
   */
  protected CatalogInfo[] readCatalogs(ResultSetReader wrapper) throws Exception
  {
    List catalogs = new ArrayList();
    if (wrapper != null) {
      boolean isLog = isLogEnabled(5);
      try {
        while (wrapper.next()) {
          String catalog = readTableCatalog(wrapper);

          if ((!StringUtils.isEmpty(catalog)) && 
            (!catalogs.contains(catalog))) {
            if (isLog) {
              logMessage(5, "CatalogInfo Catalog:{0}", new Object[] { catalog });
            }

            catalogs.add(catalog);
          }

        }

      }
      finally
      {
        try
        {
          wrapper.close();
        }
        catch (Exception ignored)
        {
        }
      }
    }

    logMessage(5, "Success getCatalogs. CatalogCount:{0}", new Object[] { catalogs.size() + "" });

    return CatalogInfo.build((String[])catalogs.toArray(new String[catalogs.size()]));
  }

  /**
   * Skips rows that readSchemaInfo rejects, and rows whose catalog and schema match an earlier
   * entry case-insensitively. The debug line is written when such a duplicate is found.
   */
  protected SchemaInfo[] readSchemas(ResultSetReader wrapper, String catalog)
    throws Exception
  {
    List schemas = new ArrayList();
    if (wrapper != null) {
      boolean isLog = isLogEnabled(5);
      try {
        while (wrapper.next()) {
          SchemaInfo schema = readSchemaInfo(wrapper, catalog);

          if (schema != null) {
            boolean isContained = false;
            for (int i = 0; i < schemas.size(); i++) {
              SchemaInfo info = (SchemaInfo)schemas.get(i);

              if ((StringUtils.equalsIgnoreCase(schema.getCatalogName(), 
                info.getCatalogName())) && 
                (StringUtils.equalsIgnoreCase(schema.getSchemaName(), 
                info.getSchemaName()))) {
                if (isLog) {
                  logMessage(5, "SchemaInfo Catalog:{0}, Schema:{1}", new Object[] { schema.getCatalogName(), schema.getSchemaName() });
                }

                isContained = true;
              }
            }
            if (!isContained) {
              schemas.add(schema);
            }
          }
        }
      }
      finally {
        try { wrapper.close();
        }
        catch (Exception ignored)
        {
        }
      }
    }
    logMessage(5, "Success getSchemas. SchemaCount:{0}", new Object[] { schemas.size() + "" });

    return (SchemaInfo[])schemas.toArray(new SchemaInfo[schemas.size()]);
  }

  /**
   * Reads catalog and schema from each row and passes them as the filter arguments, then keeps
   * every non-null TableInfo.
   */
  protected TableInfo[] readTables(ResultSetReader wrapper, String catalogName, String schemaName, boolean isTable)
    throws Exception
  {
    logMessage(5, "Invoking getTables({0}, {1}, {2})", new Object[] { catalogName, schemaName, isTable + "" });

    List tables = new ArrayList();
    if (wrapper != null) {
      boolean isLog = isLogEnabled(5);
      try {
        while (wrapper.next()) {
          String catalogReturn = readTableCatalog(wrapper);
          String schemaReturn = readTableSchema(wrapper);
          TableInfo table = readTableInfo(wrapper, 
            catalogReturn, schemaReturn, isTable);

          if (table != null) {
            if (isLog) {
              logMessage(5, "TableInfo Catalog:{0}, Schema:{1}, Name:{2}", new Object[] { table.getCatalogName(), table.getSchemaName(), table.getTableName() });
            }

            tables.add(table);
          }
        }
      } finally {
        try {
          wrapper.close();
        }
        catch (Exception ignored)
        {
        }
      }
    }
    logMessage(5, "Success getTables. tableCount:{0}", new Object[] { tables.size() + "" });

    return (TableInfo[])tables.toArray(new TableInfo[tables.size()]);
  }

  /**
   * Logs each column at level 2, matching getColumns. The table name argument is passed through,
   * while catalog and schema come from the row.
   */
  protected ColumnInfo[] readColumns(ResultSetReader wrapper, List<String> keyList, String catalogName, String schemaName, String tableName)
    throws Exception
  {
    List columns = new ArrayList();
    if (wrapper != null) {
      boolean isLog = isLogEnabled(2);
      try {
        while (wrapper.next()) {
          String catalog = readTableCatalog(wrapper);
          String schema = readTableSchema(wrapper);
          ColumnInfo column = readColumnInfo(wrapper, keyList, 
            catalog, schema, tableName);

          if (column != null) {
            if (isLog) {
              logMessage(2, "ColumnInfo Catalog:{0}, Schema:{1}, Name:{2}, TypeName:{3}, TypeCode:{4}, Size:{5}, Precision:{6}, Scale:{7}, IsKey:{8}", column

                .getCatalogName(), 
                column.getSchemaName(), 
                column.getColumnName(), 
                column.getDataTypeName(), 
                column.getDataType() + "", 
                column.getColumnSize() + "", 
                column.getPrecision() + "", column
                .getScale() + "", 
                column.getIsKey() + "");
            }

            columns.add(column);
          }
        }
      }
      finally
      {
        try
        {
          wrapper.close();
        }
        catch (Exception ignored)
        {
        }
      }
    }

    logMessage(5, "Success getColumns. columnCount:{0}", new Object[] { columns.size() + "" });

    return (ColumnInfo[])columns.toArray(new ColumnInfo[columns.size()]);
  }

  /**
   * Delegates with no procedure-type filter.
   */
  protected SpInfo[] readProcedures(ResultSetReader wrapper, String catalogName, String schemaName, String procedureName)
    throws Exception
  {
    return readProceduresByType(wrapper, catalogName, schemaName, 
      procedureName, null);
  }

  /**
   * Keeps a row when type is null or equals its PROCEDURE_TYPE, and when procedureName is empty or
   * equals its name; both comparisons ignore case. The catalog passed to readProcedureInfo is the
   * row's PROCEDURE_CAT, not the argument.
   */
  protected SpInfo[] readProceduresByType(ResultSetReader wrapper, String catalogName, String schemaName, String procedureName, String type)
    throws Exception
  {
    List procedures = new ArrayList();
    if (wrapper != null) {
      boolean isLog = isLogEnabled(5);
      try {
        while (wrapper.next()) {
          SpInfo proc = readProcedureInfo(wrapper, 
            readProcedureCatalog(wrapper), schemaName);

          if ((type == null) || 
            (StringUtils.equalsIgnoreCase(proc
            .getProcedureType(), type))) {
            if ((proc != null) && (
              (StringUtils.isEmpty(procedureName)) || 
              (StringUtils.equalsIgnoreCase(proc.getProcedureName(), procedureName))))
            {
              if (isLog) {
                logMessage(5, "SpInfo Catalog:{0}, Schema:{1}, Name:{2}", new Object[] { proc.getCatalogName(), proc.getSchemaName(), proc.getProcedureName() });
              }

              procedures.add(proc);
            }
          }
        }
      }
      finally
      {
        try
        {
          wrapper.close();
        }
        catch (Exception ignored)
        {
        }
      }
    }

    logMessage(5, "Success getProcedures. Count:{0}", new Object[] { procedures.size() + "" });

    return (SpInfo[])procedures.toArray(new SpInfo[procedures.size()]);
  }

  /**
   * Passes the row's PROCEDURE_CAT as the catalog. The procedure name inside each result comes
   * from the row.
   */
  protected SpParameterInfo[] readProcedureParameters(ResultSetReader wrapper, String catalogName, String schemaName, String procedureName)
    throws Exception
  {
    List parameters = new ArrayList();
    if (wrapper != null) {
      boolean isLog = isLogEnabled(5);
      try {
        while (wrapper.next()) {
          String catalog = readProcedureCatalog(wrapper);
          SpParameterInfo param = 
            readProcedureParameterInfo(wrapper, catalog, 
            schemaName, procedureName);

          if (param != null) {
            if (isLog) {
              logMessage(5, "SpParameterInfo SpName:{0}, Name:{1}, TypeName:{2}, TypeCode:{3}", new Object[] { param.getProcedureName(), param
                .getParameterName(), 
                param
                .getDataTypeName(), 
                param
                .getDataType() + "" });
            }

            parameters.add(param);
          }
        }
      }
      finally
      {
        try
        {
          wrapper.close();
        }
        catch (Exception ignored)
        {
        }
      }
    }

    logMessage(5, "Success getProcedureParameters. Count:{0}", new Object[] { parameters.size() + "" });

    return (SpParameterInfo[])parameters.toArray(new SpParameterInfo[parameters.size()]);
  }

  /**
   * Maps rows one at a time through readPrimaryKeyInfo and drops nulls. The reader is closed even
   * when an error occurs.
   */
  protected PrimaryKeyInfo[] readPrimaryKeys(ResultSetReader wrapper, String catalogName, String schemaName)
    throws Exception
  {
    List primaryKeys = new ArrayList();
    if (wrapper != null) {
      boolean isLog = isLogEnabled(5);
      try {
        while (wrapper.next()) {
          PrimaryKeyInfo primaryKey = 
            readPrimaryKeyInfo(wrapper, catalogName, 
            schemaName);

          if (primaryKey != null) {
            if (isLog) {
              logMessage(5, "PrimaryKeyInfo Catalog:{0}, Schema:{1}, TableName:{2}, ColumnName: {3}, PKName: {4}, KeySeq: {5}. ", primaryKey

                .getCatalogName(), 
                primaryKey
                .getSchemaName(), 
                primaryKey
                .getTableName(), 
                primaryKey
                .getColumnName(), 
                primaryKey
                .getKeyName(), 
                primaryKey
                .getKeySeq() + "");
            }

            primaryKeys.add(primaryKey);
          }
        }
      }
      finally
      {
        try
        {
          wrapper.close();
        }
        catch (Exception ignored)
        {
        }
      }
    }

    logMessage(5, "Success getPrimaryKeysFromResultSet. Count:{0}", new Object[] { primaryKeys.size() + "" });

    return (PrimaryKeyInfo[])primaryKeys.toArray(new PrimaryKeyInfo[primaryKeys.size()]);
  }

  /**
   * Same pattern as readPrimaryKeys, built from readForeignKeyInfo.
   */
  protected ForeignKeyInfo[] readForeignKeys(ResultSetReader wrapper, String catalogName, String schemaName)
    throws Exception
  {
    List foreignKeys = new ArrayList();
    if (wrapper != null) {
      boolean isLog = isLogEnabled(5);
      try {
        while (wrapper.next()) {
          ForeignKeyInfo foreignKey = 
            readForeignKeyInfo(wrapper, catalogName, 
            schemaName);

          if (foreignKey != null) {
            if (isLog) {
              logMessage(5, "ForeignKeyInfo KeySeq: {0}, PKCatalog: {1}, PKSchema: {2}, PKTable: {3}, PKColumn: {4}, FKCatalog: {5}, FKSchema: {6}, FKTable: {7}, FKColumn: {8}, PKName: {9}, FKName: {10}", foreignKey

                .getKeySeq() + 
                "", 
                foreignKey
                .getPkCatalogName(), 
                foreignKey
                .getPkSchemaName(), 
                foreignKey
                .getPkTableName(), 
                foreignKey
                .getPkColumnName(), 
                foreignKey
                .getFkCatalogName(), 
                foreignKey
                .getFkSchemaName(), 
                foreignKey
                .getFkTableName(), 
                foreignKey
                .getFkColumnName(), 
                foreignKey
                .getPkName(), 
                foreignKey
                .getFkName());
            }

            foreignKeys.add(foreignKey);
          }
        }
      }
      finally
      {
        try
        {
          wrapper.close();
        }
        catch (Exception ignored)
        {
        }
      }
    }

    logMessage(5, "Success getPrimaryKeysFromResultSet. Count:{0}", new Object[] { foreignKeys.size() + "" });

    return (ForeignKeyInfo[])foreignKeys.toArray(new ForeignKeyInfo[foreignKeys.size()]);
  }

  /**
   * Unlike the other readers, it assumes a non-null reader and does not close it. NON_UNIQUE is
   * inverted to give the unique flag.
   */
  protected IndexInfo[] readIndexes(ResultSetReader wrapper, String catalogName, String schemaName)
    throws Exception
  {
    List indexes = new ArrayList();
    while (wrapper.next()) {
      indexes.add(new IndexInfo(
        wrapper.getString("TABLE_CAT"), wrapper
        .getString("TABLE_SCHEM"), wrapper
        .getString("TABLE_NAME"), wrapper.getString("INDEX_NAME"), 
        wrapper.getString("COLUMN_NAME"), 
        !wrapper.getBoolean("NON_UNIQUE"), 
        true, wrapper
        .getShort("TYPE"), wrapper
        .getString("ASC_OR_DESC"), wrapper
        .getInt("ORDINAL_POSITION"), null));
    }

    logMessage(5, "Success getIndexes. Count:{0}", new Object[] { indexes.size() + "" });

    return (IndexInfo[])indexes.toArray(new IndexInfo[indexes.size()]);
  }

  protected SpInfo[] readFunctions(ResultSetReader wrapper, String catalogName, String schemaName, String functionName)
    throws Exception
  {
    List functions = new ArrayList();
    if (wrapper != null) {
      boolean isLog = isLogEnabled(5);
      try {
        while (wrapper.next()) {
          SpInfo function = readFunctionInfo(wrapper, 
            catalogName, schemaName, functionName);

          if (function != null) {
            if (isLog) {
              logMessage(5, "FunctionInfo Catalog:{0}, Schema:{1}, FunctionName:{2}, SpecificName : {3}, Type: {4}, KeySeq: {5}. ", function

                .getCatalogName(), 
                function
                .getSchemaName(), 
                function
                .getProcedureName(), 
                function
                .getSpecificName(), 
                function
                .getProcedureType(), 
                function
                .getDescription());
            }

            functions.add(function);
          }
        }
      }
      finally
      {
        try
        {
          wrapper.close();
        }
        catch (Exception ignored)
        {
        }
      }
    }

    logMessage(5, "Success getFunctionsFromResultSet. Count:{0}", new Object[] { functions.size() + "" });

    return (SpInfo[])functions.toArray(new SpInfo[functions.size()]);
  }

  protected SpParameterInfo[] readFunctionParameters(ResultSetReader wrapper, String catalogName, String schemaName, String functionName)
    throws Exception
  {
    List parameters = new ArrayList();
    if (wrapper != null) {
      boolean isLog = isLogEnabled(5);
      try {
        while (wrapper.next()) {
          SpParameterInfo parameter = 
            readFunctionParameterInfo(wrapper, catalogName, 
            schemaName, functionName);

          if (parameter != null) {
            if (isLog) {
              logMessage(5, "FunctionParameter Catalog:{0}, Schema:{1}, FunctionName:{2}, SpecificName : {3}, Column: {4}, KeySeq: {5}. ", parameter

                .getCatalogName(), 
                parameter
                .getSchemaName(), 
                parameter
                .getProcedureName(), 
                parameter
                .getSpecificName(), 
                parameter
                .getParameterName(), 
                parameter
                .getDescription());
            }

            parameters.add(parameter);
          }
        }
      }
      finally
      {
        try
        {
          wrapper.close();
        }
        catch (Exception ignored)
        {
        }
      }
    }

    logMessage(5, "Success getFunctionParametersFromResultSet. Count:{0}", new Object[] { parameters.size() + "" });

    return (SpParameterInfo[])parameters.toArray(new SpParameterInfo[parameters.size()]);
  }

  /**
   * Maps the standard getPrimaryKeys columns. The catalog and schema arguments are not used.
   */
  protected PrimaryKeyInfo readPrimaryKeyInfo(ResultSetReader wrapper, String catalogName, String schemaName)
    throws Exception
  {
    return new PrimaryKeyInfo(
      wrapper.getShort("KEY_SEQ"), wrapper
      .getString("PK_NAME"), wrapper.getString("TABLE_CAT"), wrapper
      .getString("TABLE_SCHEM"), wrapper
      .getString("TABLE_NAME"), 
      wrapper.getString("COLUMN_NAME"), null);
  }

  /**
   * Maps the standard imported and exported key columns, passing DEFERRABILITY through as read.
   */
  protected ForeignKeyInfo readForeignKeyInfo(ResultSetReader result, String catalogName, String schemaName)
    throws Exception
  {
    return new ForeignKeyInfo(
      result.getShort("KEY_SEQ"), result.getString("PKTABLE_CAT"), result
      .getString("PKTABLE_SCHEM"), result
      .getString("PKTABLE_NAME"), result
      .getString("PKCOLUMN_NAME"), result
      .getString("FKTABLE_CAT"), result
      .getString("FKTABLE_SCHEM"), result
      .getString("FKTABLE_NAME"), result
      .getString("FKCOLUMN_NAME"), result
      .getString("PK_NAME"), result.getString("FK_NAME"), result
      .getInt("DEFERRABILITY"), null);
  }

  /**
   * Maps a getFunctions row with the function flag set to true. Catalog and schema come from the
   * row.
   */
  protected SpInfo readFunctionInfo(ResultSetReader wrapper, String catalogName, String schemaName, String functionName)
    throws Exception
  {
    String name = wrapper.getString("FUNCTION_NAME");
    String specificName = wrapper.getString("SPECIFIC_NAME");
    if (StringUtils.isEmpty(name))
      name = specificName;
    return new SpInfo(wrapper
      .getString("FUNCTION_CAT"), wrapper
      .getString("FUNCTION_SCHEM"), name, specificName, wrapper
      .getString("FUNCTION_TYPE"), true, 
      wrapper.getString("REMARKS"), 
      null);
  }

  /**
   * Same as readProcedureParameterInfo, but reads the FUNCTION_* columns. The row's catalog takes
   * priority over the argument and also goes into the id.
   */
  protected SpParameterInfo readFunctionParameterInfo(ResultSetReader wrapper, String catalogName, String schemaName, String functionName)
    throws Exception
  {
    String name = wrapper.getString("FUNCTION_NAME");
    String specificName = wrapper.getString("SPECIFIC_NAME");
    if (StringUtils.isEmpty(name))
      name = specificName;
    if (StringUtils.isEmpty(specificName))
      specificName = name;
    String catalogReturn = wrapper
      .getStringOrDefault("FUNCTION_CAT", catalogName);
    String schemaReturn = wrapper
      .getStringOrDefault("FUNCTION_SCHEM", schemaName);
    String paramName = wrapper.getString("COLUMN_NAME");
    int typeCode = wrapper.getIntOrDefault("DATA_TYPE", ColumnInfo.DATA_TYPE_NOT_SPECIFIED);
    typeCode = toSqlType(typeCode);
    int size = wrapper.getIntOrDefault("COLUMN_SIZE", 2000);
    int columnType = wrapper.getIntOrDefault("COLUMN_TYPE", DatabaseMetaData.functionColumnUnknown);
    int scale = wrapper.getInt("SCALE");
    boolean isNullable = StringUtils.toBoolean(
      wrapper.getString("IS_NULLABLE"), wrapper.getInt("NULLABLE") == DatabaseMetaData.functionNullable);

    String id = StringUtils.format("[{0}].[{1}].[{2}].[@{3}]", new String[] { catalogReturn, schemaReturn, name, paramName });

    return new SpParameterInfo(
      wrapper
      .getInt("ORDINAL_POSITION"), id, catalogReturn, schemaReturn, 
      name, 
      specificName, 
      paramName, columnType, 
      typeCode, 
      size, 
      PrecisionUtils.getPrecision(typeCode, size), scale, isNullable, 
      false, getJavaTypeName(typeCode), wrapper
      .getString("REMARKS"), 
      null);
  }

  /**
   * Collects non-empty names from readColumnName in row order. Duplicates are kept.
   */
  protected List<String> readPrimaryKeyNames(ResultSetReader wrapper, String catalogName, String schemaName, String tableName)
    throws Exception
  {
    List keyNames = new ArrayList();
    if (wrapper != null) {
      boolean isLog = isLogEnabled(5);
      try {
        while (wrapper.next()) {
          String columnName = 
            readColumnName(wrapper, catalogName, schemaName, 
            tableName);

          if (!StringUtils.isEmpty(columnName)) {
            if (isLog) {
              logMessage(5, "PrimaryKey: {0}", new Object[] { columnName });
            }

            keyNames.add(columnName);
          }
        }
      }
      finally
      {
        try
        {
          wrapper.close();
        }
        catch (Exception ignored)
        {
        }
      }
    }

    logMessage(5, "Success getPrimaryKeys. Count:{0}", new Object[] { keyNames.size() + "" });

    return keyNames;
  }

  /**
   * Same keyword mapping as parseParameterDirection: IN gives 1, OUT gives 4, INOUT or IN/OUT
   * gives 2, anything else gives 0.
   */
  protected int parseDirectionFromName(String name) {
    if (StringUtils.equalsKeyword("IN", name)) return DatabaseMetaData.procedureColumnIn;
    if (StringUtils.equalsKeyword("OUT", name)) return DatabaseMetaData.procedureColumnOut;
    if ((StringUtils.equalsKeyword("INOUT", name)) || 
      (StringUtils.equalsKeyword("IN/OUT", name)))
      return DatabaseMetaData.procedureColumnInOut;
    return DatabaseMetaData.procedureColumnUnknown;
  }

  /**
   * Returns false when the driver's buildStatement with dummy arguments gives empty text.
   * Otherwise it compares the server's major.minor version with the driver's minimum. A higher
   * major passes and a lower major fails; an equal major needs a minor at least as high. Example:
   * server 12.1 against a minimum of 12.2 fails, and 13.0 passes. Any exception, such as a minimum
   * with no minor part, returns false.
   */
  protected boolean isServerVersionSupported()
    throws Exception
  {
    String requiredVersion = this.driver.buildStatement("dummy", "dummy", 
      new ArrayList(), new int[0]);
    if (StringUtils.isEmpty(requiredVersion))
      return false;
    try {
      requiredVersion = this.driver.getMinimumVersion();
      if (requiredVersion == null)
        return false;
      String serverVersion = this.nativeConnection
        .getMetaData().getDatabaseMajorVersion() + "." + 
        this.nativeConnection
        .getMetaData().getDatabaseMinorVersion();
      String[] versionArray = StringUtils.splitText(serverVersion, 
        true, ".");
      String[] reqVersionArray = StringUtils.splitText(
        requiredVersion, true, ".");

      int buildNumber = StringUtils.parseInt(versionArray[0]);
      int requiredBuildNumber = StringUtils
        .parseInt(reqVersionArray[0]);
      if (buildNumber > requiredBuildNumber)
        return true;
      if (buildNumber != requiredBuildNumber)
        return false;
      buildNumber = StringUtils.parseInt(versionArray[1]);
      requiredBuildNumber = StringUtils.parseInt(reqVersionArray[1]);

      if (buildNumber < requiredBuildNumber)
        return false;
      return true;
    }
    catch (Exception e)
    {
    }

    return false;
  }

  /**
   * Renders a table reference with the current rebuild options, so quoting follows the driver's
   * rules.
   */
  public String buildTableSql(SqlTable table)
    throws Exception
  {
    AbstractRealDbAccess parent = getParent();
    if (parent != null) return parent.buildTableSql(table);
    SqlBuilder builder = SqlBuilder.createBuilder();
    builder.setBuildOptions(this.rebuildOptions);
    return builder.buildTable(table);
  }

  /**
   * Takes the name out of any quotes with IdentifierQuoter, then quotes it with the rebuild options' dot-aware
   * quoting.
   */
  public String quoteIdentifier(String name) {
    AbstractRealDbAccess parent = getParent();
    if (parent != null) return parent.quoteIdentifier(name);
    String idName = IdentifierQuoter.quoteName(name, this.rebuildOptions);
    return this.rebuildOptions.quoteIdentifierWithDot(idName);
  }

  /**
   * Reads Verbosity (default 1), ignoring a conversion failure, and returns a BatchCallback bound
   * to this instance. transferResultSet casts the handler to BatchCallback, so an override must
   * return one.
   */
  protected SessionAccess createTransferHandler() {
    String verboseString = this.connection.getConnectionProperty("Verbosity");
    int verbose = 1;
    if (!StringUtils.isEmpty(verboseString)) try {
        verbose = StringUtils.toInt(verboseString, 
          verbose);
      }
      catch (Exception ignored)
      {
      }
    return new BatchCallback(this, this.connection
      .getLogger(), verbose);
  }

  /**
   * Case-insensitive check for the sys_datatypes table name.
   */
  protected boolean isDataTypesTable(String tableName) {
    return StringUtils.equalsIgnoreCase(tableName, "sys_datatypes");
  }

  /**
   * Supports only SELECT * FROM sys_datatypes, with no join or nested query. Any other column list
   * or table throws.
   */
  protected IResultSet executeMetadataQuery(SqlParser query, QueryParameterCollection paramCollection, int startIndex)
    throws Exception
  {
    SqlQueryStatement select = query.getSelect();
    if (select != null) {
      SqlTable table = select.getTable();
      if ((table.isNestedQueryTable()) || 
        (table.getJoin() != null)) {
        throw Messages.createException(getProviderName(), 
          "The '{0}' metadata query does not support. Such as SELECT * FROM sys_datatypes.", new Object[] { query

          .getOriginal() });
      }

      SqlCollection columns = select.getColumns();
      if (columns.size() == 1) {
        if ((columns.get(0) instanceof SqlWildcardColumn)) {
          if (StringUtils.equalsIgnoreCase(table.getName(), 
            "sys_datatypes"))
          {
            return createDataTypeResultSet(this.dataTypes);
          }
          throw Messages.createException(getProviderName(), 
            "The '{0}' system table does not support.", new Object[] { table
            .getName() });
        }
      }

    }

    throw Messages.createException(getProviderName(), 
      "The '{0}' metadata query does not support. Such as SELECT * FROM sys_datatypes.", new Object[] { query

      .getOriginal() });
  }

  /**
   * Builds the default type list used by findDataType and by sys_datatypes queries. columnSize is
   * the maximum length or precision. Only BINARY and VARBINARY take a length, and only DECIMAL
   * takes precision and scale with fixedPrecision off.
   */
  protected Vector<TypeInfo> createDataTypes() throws SQLException
  {
    AbstractRealDbAccess parent = getParent();
    if (parent != null) return parent.createDataTypes();
    Vector result = new Vector();
    TypeInfo varchar = new TypeInfo();
    varchar.typeName = "VARCHAR";
    varchar.dataType = Types.VARCHAR;
    varchar.columnSize = 4000;
    varchar.createFormat = "VARCHAR";
    varchar.createParams = null;
    varchar.localTypeName = "VARCHAR";
    varchar.fixedSize = true; varchar.fixedPrecision = true;
    varchar.maximumScale = null;
    varchar.minimumScale = null;
    result.add(varchar);
    TypeInfo _char = new TypeInfo();
    _char.typeName = "CHAR";
    _char.dataType = Types.CHAR;
    _char.columnSize = 4000;
    _char.createFormat = "CHAR";
    _char.createParams = null;
    _char.localTypeName = "CHAR";
    _char.fixedSize = true; _char.fixedPrecision = true;
    _char.maximumScale = null;
    _char.minimumScale = null;
    result.add(_char);
    TypeInfo bit = new TypeInfo();
    bit.typeName = "BIT";
    bit.dataType = Types.BOOLEAN;
    bit.columnSize = 1;
    bit.createFormat = "BIT";
    bit.createParams = null;
    bit.localTypeName = "BIT";
    bit.fixedSize = true; bit.fixedPrecision = true;
    bit.maximumScale = null;
    bit.minimumScale = null;
    result.add(bit);
    TypeInfo binary = new TypeInfo();
    binary.typeName = "BINARY";
    binary.dataType = Types.BINARY;
    // A maximum of Integer.MAX_VALUE lets any requested binary length fit when findDataType
    // compares sizes.
    binary.columnSize = 2147483647;
    binary.createFormat = "BINARY({0})";
    binary.createParams = "length";
    binary.localTypeName = "BINARY";
    binary.fixedSize = false; binary.fixedPrecision = true;
    binary.maximumScale = null;
    binary.minimumScale = null;
    result.add(binary);
    TypeInfo bigint = new TypeInfo();
    bigint.typeName = "BIGINT";
    bigint.dataType = Types.BIGINT;
    bigint.columnSize = 19;
    bigint.createFormat = "BIGINT";
    bigint.createParams = null;
    bigint.localTypeName = "BIGINT";
    bigint.fixedSize = true; bigint.fixedPrecision = true;
    bigint.maximumScale = null;
    bigint.minimumScale = null;
    result.add(bigint);
    TypeInfo varbinary = new TypeInfo();
    varbinary.typeName = "VARBINARY";
    varbinary.dataType = Types.VARBINARY;
    varbinary.columnSize = 2147483647;
    varbinary.createFormat = "VARBINARY({0})";
    varbinary.createParams = "length";
    varbinary.localTypeName = "VARBINARY";
    varbinary.fixedSize = false; varbinary.fixedPrecision = true;
    varbinary.maximumScale = null;
    varbinary.minimumScale = null;
    result.add(varbinary);
    TypeInfo integer = new TypeInfo();
    integer.typeName = "INTEGER";
    integer.dataType = Types.INTEGER;
    integer.columnSize = 10;
    integer.createFormat = "INTEGER";
    integer.createParams = null;
    integer.localTypeName = "INTEGER";
    integer.fixedSize = true; integer.fixedPrecision = true;
    integer.maximumScale = null;
    integer.minimumScale = null;
    result.add(integer);
    TypeInfo smallint = new TypeInfo();
    smallint.typeName = "SMALLINT";
    smallint.dataType = Types.SMALLINT;
    smallint.columnSize = 5;
    smallint.createFormat = "SMALLINT";
    smallint.createParams = null;
    smallint.localTypeName = "SMALLINT";
    smallint.fixedSize = true; smallint.fixedPrecision = true;
    smallint.maximumScale = null;
    smallint.minimumScale = null;
    result.add(smallint);
    TypeInfo _float = new TypeInfo();
    _float.typeName = "FLOAT";
    _float.dataType = Types.FLOAT;
    _float.columnSize = 24;
    _float.createFormat = "FLOAT";
    _float.createParams = null;
    _float.localTypeName = "FLOAT";
    _float.fixedSize = true; _float.fixedPrecision = true;
    _float.maximumScale = null;
    _float.minimumScale = null;
    result.add(_float);
    TypeInfo _double = new TypeInfo();
    _double.typeName = "DOUBLE";
    _double.dataType = Types.DOUBLE;
    _double.columnSize = 53;
    _double.createFormat = "DOUBLE";
    _double.createParams = null;
    _double.localTypeName = "DOUBLE";
    _double.fixedSize = true; _double.fixedPrecision = true;
    _double.maximumScale = null;
    _double.minimumScale = null;
    result.add(_double);
    // DECIMAL is the only entry with scale limits, 0 to 38. normalizeDataTypes copies these into
    // the default scale fields.
    TypeInfo decimal = new TypeInfo();
    decimal.typeName = "DECIMAL";
    decimal.dataType = Types.DECIMAL;
    decimal.columnSize = 38;
    decimal.createFormat = "DECIMAL({0},{1})";
    decimal.createParams = "precision, scale";
    decimal.localTypeName = "DECIMAL";
    decimal.fixedSize = true; decimal.fixedPrecision = false;
    decimal.maximumScale = "38";
    decimal.minimumScale = "0";
    result.add(decimal);
    TypeInfo date = new TypeInfo();
    date.typeName = "DATE";
    date.dataType = Types.DATE;
    date.columnSize = 3;
    date.createFormat = "DATE";
    date.createParams = null;
    date.localTypeName = "DATE";
    date.fixedSize = true; date.fixedPrecision = true;
    date.maximumScale = null;
    date.minimumScale = null;
    result.add(date);
    TypeInfo time = new TypeInfo();
    time.typeName = "TIME";
    time.dataType = Types.TIME;
    time.columnSize = 5;
    time.createFormat = "TIME";
    time.createParams = null;
    time.localTypeName = "TIME";
    time.fixedSize = true; time.fixedPrecision = true;
    time.maximumScale = null;
    time.minimumScale = null;
    result.add(time);
    TypeInfo timestamp = new TypeInfo();
    timestamp.typeName = "TIMESTAMP";
    timestamp.dataType = Types.TIMESTAMP;
    timestamp.columnSize = 8;
    timestamp.createFormat = "TIMESTAMP";
    timestamp.createParams = null;
    timestamp.localTypeName = "TIMESTAMP";
    timestamp.fixedSize = true; timestamp.fixedPrecision = true;
    timestamp.maximumScale = null;
    timestamp.minimumScale = null;
    result.add(timestamp);
    return result;
  }

  /**
   * Directions 0 and 2 bind an input value. Null uses setNull with the type; a value whose Java
   * class matches the type uses the typed setter; anything else falls back to setObject.
   * Directions 1, 2 and 3 also register an output parameter, which requires a CallableStatement,
   * so direction 2 does both. The name argument is not used.
   */
  protected void setParameterValue(PreparedStatement statement, int index, String name, int type, Object value, int direction)
    throws Exception
  {
    if ((direction == QueryParameter.DIR_IN) || (direction == QueryParameter.DIR_INOUT)) {
      if (value == null) {
        statement.setNull(index, type);
      }
      else {
        boolean isValidType = false;
        switch (type) {
        case Types.LONGVARBINARY:
        case Types.VARBINARY:
        case Types.BINARY:
          if ((value instanceof byte[])) {
            isValidType = true;
            statement.setBytes(index, (byte[])value);
          }
          break;
        case Types.CHAR:
        case Types.VARCHAR:
          if ((value instanceof String)) {
            isValidType = true;
            statement.setString(index, (String)value);
          }
          break;
        case Types.DECIMAL:
          if ((value instanceof BigDecimal)) {
            isValidType = true;
            statement.setBigDecimal(index, (BigDecimal)value);
          }
          break;
        case Types.INTEGER:
          if ((value instanceof Integer)) {
            isValidType = true;
            statement.setInt(index, ((Integer)value)
              .intValue());
          }
          break;
        case Types.SMALLINT:
          if ((value instanceof Short)) {
            isValidType = true;
            statement.setShort(index, ((Short)value)
              .shortValue());
          }
          break;
        case Types.FLOAT:
          if ((value instanceof Float)) {
            isValidType = true;
            statement.setFloat(index, ((Float)value)
              .floatValue());
          }
          break;
        case Types.DOUBLE:
          if ((value instanceof Double)) {
            isValidType = true;
            statement.setDouble(index, ((Double)value)
              .doubleValue());
          }
          break;
        case Types.BOOLEAN:
          if ((value instanceof Boolean)) {
            isValidType = true;
            statement.setBoolean(index, ((Boolean)value)
              .booleanValue());
          }
          break;
        case Types.DATE:
          if ((value instanceof Date)) {
            isValidType = true;
            statement.setDate(index, (Date)value);
          }
          break;
        case Types.TIME:
          if ((value instanceof Time)) {
            isValidType = true;
            statement.setTime(index, (Time)value);
          }
          break;
        case Types.TIMESTAMP:
          if ((value instanceof Timestamp)) {
            isValidType = true;
            statement.setTimestamp(index, (Timestamp)value);
          }
          break;
        default:
          break;
        }

        // Mismatched pairs, such as an Integer bound as DECIMAL, reach setObject and leave the
        // conversion to the driver.
        if (!isValidType) {
          statement.setObject(index, value);
        }
      }
    }
    if ((direction == QueryParameter.DIR_OUT) || (direction == QueryParameter.DIR_INOUT) || (direction == QueryParameter.DIR_RETURN)) {
      if (!(statement instanceof CallableStatement)) {
        throw createException("Incorrect statement type.");
      }
      CallableStatement callableStatement = (CallableStatement)statement;
      callableStatement.registerOutParameter(index, type);
    }
  }

  /**
   * Hook that runs right after a new native connection opens, before connection details are
   * logged. It is not called for reused connections.
   */
  protected void onConnected(Connection connection)
  {
  }

  protected boolean supportsFeature(String feature) {
    return false;
  }

  /**
   * Reads an output value with getObject; a subclass can convert it.
   */
  protected Object getOutParameterValue(CallableStatement callableStatement, int index)
    throws SQLException
  {
    return callableStatement.getObject(index);
  }

  /**
   * Chooses a type for DDL. It matches aliases by name first, then the type code derived from the
   * name (made unsigned if requested), then walks compatible codes, then the numeric compatible
   * type; if nothing matches it throws. Among the candidates it picks by size: precision for
   * numbers, scale for date-time types and length otherwise.
   */
  public TypeInfo findDataType(String dataTypeName, int length, int precision, int scale, boolean unsigned)
    throws CacheMissException
  {
    AbstractRealDbAccess parent = getParent();
    if (parent != null) {
      return parent.findDataType(dataTypeName, length, precision, 
        scale, unsigned);
    }
    Vector result = new Vector();
    int typeCode = toUnsignedTypeCode(getTypeCodeByName(dataTypeName), unsigned);
    for (int i = 0; i < this.dataTypes.size(); i++) {
      TypeInfo type = this.dataTypes.get(i);
      if (type.aliases != null) {
        for (String name : type.aliases) {
          if (StringUtils.equalsIgnoreCase(name, dataTypeName)) {
            result.add(type);
            break;
          }

        }

      }

    }

    if (result.size() == 0) {
      for (int i = 0; i < this.dataTypes.size(); i++) {
        TypeInfo type = this.dataTypes.get(i);
        if (type.dataType == typeCode) {
          result.add(type);
        }
      }
    }

    int compatibleTypeCode = typeCode;

    // Fall back through related type codes until a registered type is found.
    while (result.size() == 0) {
      // One fallback step per pass: TIMESTAMP_TZ and TIMESTAMP point to each other, JSON and XML
      // go to VARIANT, VARIANT goes to VARCHAR, and any other code stops. Example: JSON with no
      // JSON or VARIANT entry reaches VARCHAR on the second pass.
      if (compatibleTypeCode == TYPE_TIMESTAMP_TZ) {
        compatibleTypeCode = Types.TIMESTAMP;
      }
      else if (compatibleTypeCode == Types.TIMESTAMP) {
        compatibleTypeCode = TYPE_TIMESTAMP_TZ;
      }
      else if (compatibleTypeCode == TYPE_VARIANT) {
        compatibleTypeCode = Types.VARCHAR;
      }
      else if ((compatibleTypeCode == TYPE_JSON) || 
        (compatibleTypeCode == TYPE_XML)) {
        compatibleTypeCode = TYPE_VARIANT;
      }
      else
      {
        break;
      }
      for (int i = 0; i < this.dataTypes.size(); i++) {
        TypeInfo type = this.dataTypes.get(i);
        if (type.dataType == compatibleTypeCode) {
          result.add(type);
          // typeCode follows the compatible code that was found, so the size rule below uses the
          // substituted type.
          typeCode = compatibleTypeCode;
        }
      }

    }

    if ((result.size() == 0) && (isNumericType(typeCode))) {
      typeCode = ColumnUtils.toCompatibleType(typeCode);
      for (int i = 0; i < this.dataTypes.size(); i++) {
        TypeInfo type = this.dataTypes.get(i);
        if (type.dataType == typeCode) {
          result.add(type);
        }
      }
    }
    if ((result == null) || (result.size() == 0)) {
      throw Messages.createException("RealDbDataAccess", 
        "The data type {0} is not supported in DDL statement.", new Object[] { dataTypeName });
    }

    TypeInfo bestMatch = null;
    int len = length;
    if (isNumericType(typeCode))
      len = precision;
    else if (isDateTimeType(typeCode)) {
      len = scale;
    }
    // -1 means no size was given and becomes Integer.MAX_VALUE.
    if (len == -1) len = 2147483647;
    // The first candidate starts as the best match. A later candidate replaces it when it can hold
    // len and either the current best cannot or the new one is smaller. Example: len 100 with
    // sizes 50, then 4000, then 255 picks 4000 over 50, then 255 over 4000.
    for (int i = 0; i < result.size(); i++) {
      if (bestMatch == null) {
        bestMatch = (TypeInfo)result.get(i);
      }
      else {
        TypeInfo type = (TypeInfo)result.get(i);
        if ((len <= type.columnSize) && (
          (len > bestMatch.columnSize) || (type.columnSize < bestMatch.columnSize)))
        {
          bestMatch = type;
        }
      }
    }
    return bestMatch;
  }

  /**
   * Coerces a parameter's value to the Java class its type code expects. It runs convertValue
   * first, with action 1 when replaceinvaliddateswithnull is true. Then, per type, it keeps a
   * matching value or parses getValueAsString; an empty string gives null, and unparsable numbers
   * get a 0 default. Binary and blob types require byte[] or throw, and unknown type codes throw.
   */
  protected Object getParameterValue(QueryParameter param, int typeCode)
    throws Exception
  {
    if ((param == null) || (param.getOriginalValue() == null)) {
      return null;
    }
    Object originalValue = param.getOriginalValue();
    int action = 0;
    if (StringUtils.toBoolean(
      getConnectionProperty("replaceinvaliddateswithnull"), 
      false))
    {
      action = 1;
    }
    Object value = convertValue(originalValue, typeCode, action);

    switch (typeCode) {
    case Types.TINYINT:
    // TINYINT (-6) is coerced to Short, the same as SMALLINT.
    case Types.SMALLINT:
      if (!(value instanceof Short)) {
        String text = param.getValueAsString();
        if (StringUtils.isEmpty(text)) value = null; else {
          value = StringUtils.toShort(text, (short)0);
        }
      }
      break;
    case Types.BIGINT:
      if (!(value instanceof Long)) {
        String text = param.getValueAsString();
        if (StringUtils.isEmpty(text)) value = null; else {
          value = StringUtils.toLong(text, 0L);
        }
      }
      break;
    case Types.LONGVARBINARY:
    case Types.VARBINARY:
    case Types.BINARY:
      if (!(value instanceof byte[])) {
        throw createException(
          "The value of parameter '" + param.getName() + 
          "' is not a valid binary data.");
      }
      break;
    // CHAR and VARCHAR always use the string form, even for non-string values.
    case Types.CHAR:
    case Types.VARCHAR:
      value = param.getValueAsString();
      break;
    case Types.DECIMAL:
      if (!(value instanceof BigDecimal)) {
        String text = param.getValueAsString();
        if (StringUtils.isEmpty(text)) value = null; else {
          value = StringUtils.toBigDecimal(text, new BigDecimal(0));
        }
      }
      break;
    case Types.INTEGER:
      // A Boolean bound as INTEGER becomes 1 or 0.
      if (value instanceof Boolean) {
        value = ((Boolean)value).booleanValue() ? 
          1 : 0;
      }
      else if (!(value instanceof Integer)) {
        String text = param.getValueAsString();
        if (StringUtils.isEmpty(text)) value = null; else {
          value = StringUtils.toInt(text, 0);
        }
      }
      break;
    case Types.FLOAT:
      if (!(value instanceof Float)) {
        String text = param.getValueAsString();
        if (StringUtils.isEmpty(text)) value = null; else {
          value = StringUtils.toFloat(text, 0.0F);
        }
      }
      break;
    case Types.DOUBLE:
      if (!(value instanceof Double)) {
        String text = param.getValueAsString();
        if (StringUtils.isEmpty(text)) value = null; else {
          value = StringUtils.toDouble(text, 0.0D);
        }
      }
      break;
    case Types.BOOLEAN:
      if (!(value instanceof Boolean)) {
        value = StringUtils.toBoolean(param.getValueAsString(), false);
      }
      break;
    // The cached formats are attached before the text is read. Date.valueOf then parses it and
    // throws IllegalArgumentException if the text is not in yyyy-MM-dd form.
    case Types.DATE:
      if (!(value instanceof Date)) {
        param.setSourceDateTimeFormats(getDateTimeFormats());
        String text = param.getValueAsString();
        if (StringUtils.isEmpty(text)) value = null; else {
          value = Date.valueOf(text);
        }
      }
      break;
    case Types.TIME:
      if (!(value instanceof Time)) {
        param.setSourceDateTimeFormats(getDateTimeFormats());
        String text = param.getValueAsString();
        if (StringUtils.isEmpty(text)) {
          value = null;
        }
        else {
          value = Time.valueOf(text);
        }
      }

      break;
    case Types.TIMESTAMP:
      // A Long is treated as epoch milliseconds and returned immediately, without reaching the end
      // of the switch.
      if ((value instanceof Long)) {
        return new Timestamp(((Long)value).longValue());
      }
      // A Calendar (the metadata cache's CreateTime) is its instant.
      if ((value instanceof Calendar)) {
        return new Timestamp(((Calendar)value).getTimeInMillis());
      }
      if (!(value instanceof Timestamp)) {
        param.setSourceDateTimeFormats(getDateTimeFormats());
        String text = param.getValueAsString();
        if (StringUtils.isEmpty(text)) value = null;
        else {
          value = Timestamp.valueOf(text);
        }
      }
      break;
    case Types.JAVA_OBJECT:
    case Types.BLOB:
      if (!(value instanceof byte[])) {
        throw createException(
          "The value of parameter '" + param.getName() + 
          "' is not a valid blob data.");
      }
      break;
    // UUID values are bound as their toString text.
    case ColumnInfo.DATA_TYPE_UUID:
      value = toStringValue(param
        .getOriginalValue());

      break;
    case ColumnInfo.DATA_TYPE_LOCALDATETIME:
      value = param.getOriginalValue();
      break;
    default:
      throw createException(
        "Does not support data type: " + 
        param.getDataType() + ".");
    }

    return value;
  }

  protected Object toStringValue(Object value) {
    return value.toString();
  }

  /**
   * With no table, it returns an empty result built with the connection's result options, so the
   * connection must be a ConnectionSettings. Otherwise it finds the first auto-increment column,
   * asks getIdentityValueSql for a query and runs it. It returns null when there is no such
   * column, no SQL, or any failure, which is logged.
   */
  protected IResultSet getIdentityResultSet(SqlTable table) throws Exception {
    if (table == null)
      return new EmptyResultSet(new ColumnInfo[0], 
        ((ConnectionSettings)this.connection).getResultOptions()); try
    {
      ColumnInfo[] columns = getColumns(table
        .getCatalog(), table.getSchema(), table
        .getName(), null);
      String autoIncrementColumn = null;
      for (int i = 0; (columns != null) && (i < columns.length); i++) {
        if (columns[i].getIsAutoIncrement()) {
          autoIncrementColumn = columns[i].getColumnName();

          break;
        }
      }
      if (!StringUtils.isEmpty(autoIncrementColumn)) {
        String script = getIdentityValueSql(autoIncrementColumn, table
          .getCatalog(), table.getSchema(), table
          .getName());

        logMessage(5, "getIdentityValueSql: {0}", new Object[] { script });

        if (!StringUtils.isEmpty(script)) {
          IDataStatement statement = createStatement(
            new SQLQuery(SqlParser.Parse(script), AbstractDriverAccess.COMMAND_TYPE_1));

          return executeQuery(statement, null, 0);
        }
      }
    }
    catch (Exception e) {
      logLazyWithModule(4, 
        LogCategory.EXECUTION.withConnId(
        getUserConnectionId()).withCode("[Execute GetLastResultSet]"), 
        () -> StringUtils.formatMessage(
        "Getting \"{0}\" LastResultSet failed. Error:{1}", 
        true, new Object[] { table.getFullName(), 
        StringUtils.getErrorMessage(e) }));
    }
    return null;
  }

  /**
   * Runs a statement and discards its result, using commandTimeout and the connection's
   * QueryPassthrough setting.
   */
  public void executeSql(SQLQuery query, QueryParameterCollection paramCollection, int limit) throws Exception
  {
    executeSqlWithTimeout(query, paramCollection, limit, 
      this.commandTimeout);
  }

  public void executeSqlWithTimeout(SQLQuery query, QueryParameterCollection paramCollection, int limit, int timeout)
    throws Exception
  {
    executeSqlWithPassThrough(query, paramCollection, limit, timeout, 
      StringUtils.toBoolean(
      this.connection.getConnectionProperty("QueryPassthrough"), 
      false));
  }

  /**
   * Closes the result and the statement even on failure. limit is passed to executeQuery as its
   * start index.
   */
  public void executeSqlWithPassThrough(SQLQuery query, QueryParameterCollection paramCollection, int limit, int timeout, boolean isQueryPassThrough)
    throws Exception
  {
    IDataStatement statement = null;
    IResultSet rs = null;
    try {
      statement = createStatement(query);
      statement.setTimeout(timeout);
      statement.setConfig(statement
        .getConfig().toBuilder()
        .queryPassThrough(
        isQueryPassThrough).build());

      rs = executeQuery(statement, paramCollection, limit);
    } finally {
      if (rs != null) rs.close();
      if (statement != null) statement.close();
    }
  }

  /**
   * The base parser returns an empty table; a subclass parses its driver's syntax.
   */
  protected Hashtable parseConnectionString(String connectionString) throws Exception
  {
    return new Hashtable();
  }

  /**
   * Removes the first prefix that StringUtils.startsWith matches with its true flag. Only one
   * prefix is stripped.
   */
  protected String trimPrefix(String text, String[] prefixes)
  {
    if (text == null) {
      return text;
    }
    if (prefixes != null) {
      for (int i = 0; i < prefixes.length; i++) {
        if (StringUtils.startsWith(text, prefixes[i], true)) {
          return text.substring(prefixes[i].length());
        }
      }
    }
    return text;
  }

  // Skips a leading "scheme:" style prefix before the first '=' and parses the remaining properties.
  public Hashtable parseDriverProperties(String connectionString) throws Exception
  {
    if (StringUtils.isEmpty(connectionString)) {
      return new Hashtable();
    }

    connectionString = connectionString.trim();

    // Finds the last colon that comes before the first equals sign. Example: jdbc:x:User=a;Pwd=b
    // has colons at 4 and 6 and the = at 11, so prefixEnd is 6 and parsing starts at User=a. With no
    // equals sign, the loop never runs because colonIndex < -1 is false, and the whole string is parsed.
    int equalsIndex = connectionString.indexOf("=");
    int colonIndex = connectionString.indexOf(":");
    int prefixEnd = -1;
    if (colonIndex > -1) {
      while (colonIndex < equalsIndex) {
        prefixEnd = colonIndex;
        colonIndex = connectionString.indexOf(':', colonIndex + 1);
        if ((colonIndex == -1) || (
          (colonIndex > equalsIndex) && (equalsIndex != -1))) {
          break;
        }
      }
    }

    int startIndex = -1;

    // A colon at position 0 is not treated as a prefix. A trailing colon leaves nothing to parse
    // and returns an empty table.
    if (prefixEnd > 0) {
      if (prefixEnd + 1 >= connectionString.length()) {
        return new Hashtable();
      }

      startIndex = prefixEnd + 1;
    }

    String properties = null;
    if (startIndex > 0) {
      properties = connectionString.substring(startIndex);
    }
    else {
      properties = connectionString;
    }
    return CacheConfigReader.parseProperties(properties);
  }

  /**
   * Builds the parameter list the call will use from the procedure's metadata, with the procedure
   * name parsed from the SQL. Only metadata kinds 1 and 2 take a supplied value. Each result entry
   * carries the metadata name, a direction from mapTransferMode and the metadata data type.
   */
  protected QueryParameterCollection buildProcedureParameters(String sql, QueryParameterCollection paramCollection)
    throws Exception
  {
    SqlTable table = SqlTableParser.parseTable(new SqlTokenizer(sql));

    SpParameterInfo[] metadataParameters = 
      getProcedureParameters(table.getCatalog(), table
      .getSchema(), table.getName());

    // Overloaded procedures: pick the overload whose parameter count matches the supplied parameters.
    if ((metadataParameters.length > 0) && 
      (!StringUtils.equalsIgnoreCase(metadataParameters[0]
      .getSpecificName(), metadataParameters[0]
      .getParameterName())))
    {
      // Groups metadata rows by specific name, so each overload's parameters end up in one list.
      Hashtable overloads = new Hashtable();
      for (int i = 0; i < metadataParameters.length; i++) {
        SpParameterInfo info = metadataParameters[i];
        List overloadParameters = null;
        if (overloads.containsKey(info.getSpecificName())) {
          overloadParameters = (List)overloads.get(info.getSpecificName());
        }
        else {
          overloadParameters = new ArrayList();
          overloads.put(info.getSpecificName(), 
            overloadParameters);
        }
        overloadParameters.add(info);
      }
      // If several overloads exist and none has as many parameters as were supplied, it throws.
      // The search follows Hashtable key order, so when two overloads have the same count, either
      // one may be chosen.
      if (overloads.size() > 1) {
        boolean isFound = false;
        Enumeration specificNames = overloads.keys();
        while (specificNames.hasMoreElements()) {
          List overloadParameters = 
            (List)overloads.get((String)specificNames
            .nextElement());

          if (overloadParameters.size() == paramCollection.size()) {
            metadataParameters = 
              (SpParameterInfo[])overloadParameters.toArray(new SpParameterInfo[0]);
            isFound = true;
            break;
          }
        }

        if (!isFound) {
          throw new CacheMissException("RealDbDataAccess", 
            "All columns can not be found in source.");
        }
      }
    }

    // Matching is by position only when every supplied parameter is unnamed. A single name
    // switches every lookup to name matching, and metadata parameters with no match get a null
    // value.
    boolean needSetByOrder = true;
    if (paramCollection != null) {
      Iterator iterator = paramCollection.iterator();
      while (iterator.hasNext()) {
        if (!StringUtils.isEmpty(((QueryParameter)iterator.next()).getName()))
        {
          needSetByOrder = false;
          break;
        }
      }
    }

    // When the first metadata entry is a return value (kind 5), positions shift by one. Example:
    // metadata [return, a, b] with unnamed values v1 and v2 gives a = v1 and b = v2, and the
    // return entry gets no value.
    boolean hasReturn = false;
    if (metadataParameters.length > 0) {
      hasReturn = metadataParameters[0].getParamType() == DatabaseMetaData.procedureColumnReturn;
    }
    QueryParameterCollection result = new QueryParameterCollection();
    for (int i = 0; i < metadataParameters.length; i++) {
      SpParameterInfo info = metadataParameters[i];
      Object value = null;
      if ((info.getParamType() == DatabaseMetaData.procedureColumnInOut) || (info.getParamType() == DatabaseMetaData.procedureColumnIn)) {
        QueryParameter queryParam = null;
        if (needSetByOrder) {
          int pos = i;
          if (hasReturn) pos--;
          int count = paramCollection == null ? 0 : 
            paramCollection.size();

          queryParam = (pos >= 0) && (pos < count) ? 
            paramCollection.get(pos) : 
            null;
        }
        else {
          queryParam = findParameterByName(paramCollection, 
            info.getParameterName());
        }
        value = queryParam == null ? null : 
          queryParam.getOriginalValue();
      }
      QueryParameter callParameter = new QueryParameter(
        info.getParameterName(), value);
      callParameter.setDirection(
        mapTransferMode(info.getParamType()));
      callParameter.setDataType(info.getDataType());
      result.add(callParameter);
    }
    return result;
  }

  protected QueryParameter findParameterByName(QueryParameterCollection paramCollection, String name)
  {
    for (int i = 0; i < paramCollection.size(); i++) {
      QueryParameter queryParam = paramCollection.get(i);
      String queryParamName = queryParam.getName();
      if (StringUtils.equalsIgnoreCase(queryParamName, name)) {
        return queryParam;
      }
      if ((!StringUtils.isEmpty(queryParamName)) && 
        (queryParamName.startsWith("@")) && 
        (StringUtils.equalsIgnoreCase(StringUtils.trimStart(queryParamName, '@'), name)))
      {
        return queryParam;
      }
    }
    return null;
  }

  /**
   * Uses the root instance's manager, creating it with the root's logger on first use.
   */
  private IBatchOperationMgr getBatchManager()
  {
    AbstractRealDbAccess parent = getParent();
    if (parent != null) {
      return parent.getBatchManager();
    }
    if (this.batchManager == null) {
      this.batchManager = new RealDbBatchManager(this, 
        this.connection
        .getLogger());
    }
    return this.batchManager;
  }

  /**
   * Wraps the message in a CacheMissException whose source is the provider name followed by
   * DataAccess.
   */
  protected CacheMissException createException(String message) {
    return new CacheMissException(getProviderName() + 
      "DataAccess", 
      message);
  }

  /**
   * Logs driver and product names and versions. Metadata errors are logged rather than thrown, so
   * a successful connect is not undone.
   */
  protected void logConnectionInfo()
  {
    if ((this.connection != null) && 
      (this.connection.getLogger() != null)) try
      {
        logMessage(5, "RealDB Connected. Driver Name: '{0}', Driver Version: '{1}', Driver DB Product Name: '{2}', Driver DB Product Version: '{3}'", new Object[] { this.nativeConnection
          .getMetaData().getDriverName(), this.nativeConnection
          .getMetaData().getDriverVersion(), this.nativeConnection
          .getMetaData().getDatabaseProductName(), this.nativeConnection
          .getMetaData().getDatabaseProductVersion() });
      }
      catch (Exception e)
      {
        logMessageWithModule(5, 
          LogCategory.EXECUTION.withConnId(
          getUserConnectionId()), 
          "Failed to retrieve the driver's DataSourceInformation: " + 
          StringUtils.getErrorMessage(e), new Object[0]);
      }
  }

  /**
   * Each row follows the column order of ResultSetFactory.DATA_TYPE_COLUMNS: name, code, size,
   * create format and parameters, local name, the two fixed flags, and the scale limits.
   */
  private IResultSet createDataTypeResultSet(Vector<TypeInfo> dataTypes)
    throws Exception
  {
    Vector rows = new Vector();
    for (int i = 0; i < dataTypes.size(); i++) {
      TypeInfo type = dataTypes.get(i);
      Vector row = new Vector();
      row.add(type.typeName);
      row.add(Integer.valueOf(type.dataType));
      row.add(Integer.valueOf(type.columnSize));
      row.add(type.createFormat);
      row.add(type.createParams);
      row.add(type.localTypeName);
      row.add(Boolean.valueOf(type.fixedSize));
      row.add(Boolean.valueOf(type.fixedPrecision));
      row.add(type.maximumScale);
      row.add(type.minimumScale);
      rows.add(row);
    }
    return ResultSetFactory.create(
      ResultSetFactory.DATA_TYPE_COLUMNS, rows, ((ConnectionSettings)this.connection)
      .getResultOptions());
  }

  /**
   * Maps one row of the driver's sys_tablecolumns table. A missing DataType becomes -99 and is not
   * passed through toSqlType, unlike readColumnInfo, and IsNullable defaults to true. A column is
   * a key when the row says so or when keyList contains its name. Each extra column named in
   * typeList is appended to the property list with its value.
   */
  protected ColumnInfo readColumnInfoWithTypes(ResultSetReader wrapper, String catalogName, String schemaName, String tableName, List<String> keyList, List<String> typeList)
    throws Exception
  {
    String catalogReturn = wrapper.getStringOrDefault("CatalogName", 
      catalogName);
    String schemaReturn = wrapper.getStringOrDefault("SchemaName", schemaName);
    String tableReturn = wrapper.getStringOrDefault("TableName", tableName);
    String columnName = wrapper.getString("ColumnName");
    int typeCode = wrapper.getIntOrDefault("DataType", ColumnInfo.DATA_TYPE_NOT_SPECIFIED);
    int size = wrapper.getIntOrDefault("Length", 2000);
    String textLiteral = getTrueLiteral(wrapper.getIntOrDefault(
      "DataType", ColumnInfo.DATA_TYPE_NOT_SPECIFIED), "");
    List extraInfo = new ArrayList();
    extraInfo.add("SystemDataType");
    extraInfo.add(wrapper.getString("DataTypeName"));
    extraInfo.add("isSearchable");
    extraInfo.add(textLiteral);
    extraInfo.add("RealDbExtendDataType");
    extraInfo.add(resolveLimit(wrapper.getString("DataTypeName"), typeCode) + "");

    extraInfo.add("IsPseudoColumn");
    extraInfo.add(wrapper.getString("IsPseudoColumn"));
    if ((typeList != null) && (typeList.size() > 0)) {
      for (int i = 0; i < typeList.size(); i++) {
        extraInfo.add(typeList.get(i));
        extraInfo.add(wrapper.getString(typeList.get(i)));
      }
    }
    return new ColumnInfo(
      wrapper.getInt("Ordinal"), 
      catalogReturn, schemaReturn, 
      tableReturn, columnName, typeCode, 
      0, size, wrapper
      .getInt("NumericPrecision"), wrapper
      .getInt("NumericScale"), 
      wrapper.getBoolean("IsGeneratedColumn"), true, wrapper
      .getBoolean("IsHidden"), 
      StringUtils.toBoolean(wrapper.getString("IsNullable"), true), wrapper

      .getBoolean("IsReadOnly"), 
      wrapper.getBoolean("IsKey") ? true : keyList == null ? false : 
      keyList.contains(columnName), wrapper
      .getBoolean("IsAutoIncrement"), 
      wrapper.getString("Description"), 
      null, extraInfo);
  }

  /**
   * Queries sys_tablecolumns with a WHERE clause built from whichever of catalog, schema and table
   * are non-null, bound as ? parameters in that order. Example: schema s and table t give SELECT
   * *, IsPseudoColumn FROM sys_tablecolumns WHERE SchemaName = ? AND TableName = ?. Any error is
   * rethrown as CacheMissException.
   */
  protected ColumnInfo[] readDriverColumns(String catalog, String schema, String table)
    throws Exception
  {
    List columnInfos = new ArrayList();
    try {
      StringBuilder where = new StringBuilder();
      QueryParameterCollection paramCollection = 
        new QueryParameterCollection();

      if (catalog != null) {
        // Catalog is always the first condition, so it only ever needs WHERE and never AND.
        if (where.length() == 0) {
          where.append(" WHERE ");
        }
        where.append(" CatalogName = ?");
        paramCollection.add(new QueryParameter("catalog", catalog));
      }

      if (schema != null) {
        if (where.length() == 0) {
          where.append(" WHERE ");
        }
        else {
          where.append(" AND ");
        }
        where.append(" SchemaName = ?");
        paramCollection
          .add(new QueryParameter("schema", schema));
      }

      if (table != null) {
        if (where.length() == 0) {
          where.append(" WHERE ");
        }
        else {
          where.append(" AND ");
        }
        where.append(" TableName = ?");
        paramCollection
          .add(new QueryParameter("table", table));
      }

      where
        .insert(0, "SELECT *, IsPseudoColumn FROM sys_tablecolumns");

      ResultSetReader wrapper = null;
      try {
        wrapper = executeSimpleQuery(where.toString(), 
          paramCollection);

        List keyList = null;
        // The key lookup runs only when bit 1 of the retrieve options is set and a table is given.
        // Otherwise only the IsKey column decides.
        if (((getRetrieveColumnsOptions() & 0x1) > 0) && 
          (!StringUtils.isEmpty(table))) {
          keyList = getPrimaryKeysInternal(catalog, schema, 
            table);
        }

        // Extra columns beyond the standard set are passed along as additional properties.
        List extraColumns = new ArrayList();
        List columnNames = wrapper.getColumnNames();
        for (int i = 0; i < columnNames.size(); i++) {
          boolean isSysCol = false;
          String colName = StringUtils
            .normalizeName((String)columnNames.get(i));

          for (int j = 0; j < SYSTEM_COLUMN_NAMES.length; j++) {
            if (StringUtils.equalsIgnoreCase(
              SYSTEM_COLUMN_NAMES[j], colName)) {
              isSysCol = true;
              break;
            }
          }
          if (!isSysCol) {
            extraColumns.add(colName);
          }
        }
        boolean isLog = isLogEnabled(2);

        while (wrapper.next()) {
          ColumnInfo column = readColumnInfoWithTypes(
            wrapper, catalog, schema, table, keyList, 
            extraColumns);

          if (column != null) {
            if (isLog) {
              logMessage(2, "ColumnInfo Catalog:{0}, Schema:{1}, Name:{2}, TypeName:{3}, TypeCode:{4}, Size:{5}, Precision:{6}, Scale:{7}, IsKey:{8}", column

                .getCatalogName(), 
                column.getSchemaName(), 
                column.getColumnName(), 
                column.getDataTypeName(), 
                column.getDataType() + "", 
                column.getColumnSize() + "", 
                column.getPrecision() + "", column
                .getScale() + "", 
                column.getIsKey() + "");
            }

            columnInfos.add(column);
          }
        }
      }
      finally
      {
        if (wrapper != null)
          wrapper.close();
      }
    }
    catch (Exception e) {
      throw new CacheMissException("RealDbDataAccess", 
        ExceptionMessages.getMessage(e));
    }
    logMessage(5, "Success getDriverColumnInfos. Count:{0}", new Object[] { columnInfos.size() + "" });

    return (ColumnInfo[])columnInfos.toArray(new ColumnInfo[columnInfos.size()]);
  }

  /**
   * Aliases SchemaName and CatalogName to TABLE_SCHEM and TABLE_CATALOG, the names readSchemaInfo
   * reads, with the same optional catalog filter. readSchemas closes the reader.
   */
  protected SchemaInfo[] readDriverSchemas(String catalog) throws Exception
  {
    try {
      StringBuilder where = new StringBuilder();
      QueryParameterCollection paramCollection = 
        new QueryParameterCollection();

      if (catalog != null) {
        if (where.length() == 0) {
          where.append(" WHERE ");
        }
        where.append(" CatalogName = ?");
        paramCollection.add(new QueryParameter("catalog", catalog));
      }

      where
        .insert(0, "SELECT SchemaName as TABLE_SCHEM, CatalogName as TABLE_CATALOG FROM sys_schemas ");

      ResultSetReader wrapper = executeSimpleQuery(where.toString(), 
        paramCollection);
      return readSchemas(wrapper, catalog);
    }
    catch (Exception e) {
      throw new CacheMissException("RealDbDataAccess", 
        ExceptionMessages.getMessage(e));
    }
  }

  /**
   * Builds its filter the same way as readDriverColumns, against sys_primarykeys.
   */
  protected PrimaryKeyInfo[] readDriverPrimaryKeys(String catalog, String schema, String table)
    throws Exception
  {
    List primaryKeys = new ArrayList();
    try {
      StringBuilder where = new StringBuilder();
      QueryParameterCollection paramCollection = 
        new QueryParameterCollection();

      if (catalog != null) {
        if (where.length() == 0) {
          where.append(" WHERE ");
        }
        where.append(" CatalogName = ?");
        paramCollection.add(new QueryParameter("catalog", catalog));
      }

      if (schema != null) {
        if (where.length() == 0) {
          where.append(" WHERE ");
        }
        else {
          where.append(" AND ");
        }
        where.append(" SchemaName = ?");
        paramCollection
          .add(new QueryParameter("schema", schema));
      }

      if (table != null) {
        if (where.length() == 0) {
          where.append(" WHERE ");
        }
        else {
          where.append(" AND ");
        }
        where.append(" TableName = ?");
        paramCollection
          .add(new QueryParameter("table", table));
      }

      where
        .insert(0, "SELECT CatalogName, SchemaName, TableName, ColumnName, KeySeq, KeyName FROM sys_primarykeys");

      ResultSetReader wrapper = null;
      try {
        wrapper = executeSimpleQuery(where.toString(), 
          paramCollection);
        while (wrapper.next()) {
          PrimaryKeyInfo info = new PrimaryKeyInfo(
            wrapper.getShort("KeySeq"), wrapper
            .getString("KeyName"), wrapper
            .getString("CatalogName"), wrapper
            .getString("SchemaName"), wrapper
            .getString("TableName"), wrapper
            .getString("ColumnName"), null);

          primaryKeys.add(info);
        }
      }
      finally {
        if (wrapper != null)
          wrapper.close();
      }
    }
    catch (Exception e) {
      throw new CacheMissException("RealDbDataAccess", 
        ExceptionMessages.getMessage(e));
    }
    logMessage(5, "Success getDriverPrimaryKeyInfos. Count:{0}", new Object[] { primaryKeys.size() + "" });

    return (PrimaryKeyInfo[])primaryKeys.toArray(new PrimaryKeyInfo[primaryKeys.size()]);
  }

  /**
   * Direction 1 filters on the table's own catalog, schema and name plus ForeignKeyType
   * FOREIGNKEY_TYPE_IMPORT. Any other value filters on the Referenced columns plus
   * FOREIGNKEY_TYPE_EXPORT. The type condition is always added, so the clause is never empty.
   */
  protected ForeignKeyInfo[] readDriverForeignKeys(String catalog, String schema, String table, int direction)
    throws Exception
  {
    List foreignKeys = new ArrayList();
    try {
      StringBuilder where = new StringBuilder();
      QueryParameterCollection paramCollection = 
        new QueryParameterCollection();

      if (direction == 1) {
        if (catalog != null) {
          if (where.length() == 0) {
            where.append(" WHERE ");
          }
          where.append(" CatalogName = ?");
          paramCollection.add(new QueryParameter("catalog", 
            catalog));
        }

        if (schema != null) {
          if (where.length() == 0) {
            where.append(" WHERE ");
          }
          else {
            where.append(" AND ");
          }
          where.append(" SchemaName = ?");
          paramCollection.add(new QueryParameter("schema", 
            schema));
        }

        if (table != null) {
          if (where.length() == 0) {
            where.append(" WHERE ");
          }
          else {
            where.append(" AND ");
          }
          where.append(" TableName = ?");
          paramCollection.add(new QueryParameter("table", 
            table));
        }

        if (where.length() == 0) {
          where.append(" WHERE ");
        }
        else {
          where.append(" AND ");
        }
        where.append(" ForeignKeyType = '").append("FOREIGNKEY_TYPE_IMPORT").append("'");
      }
      else
      {
        if (catalog != null) {
          if (where.length() == 0) {
            where.append(" WHERE ");
          }
          where.append(" ReferencedCatalogName = ?");
          paramCollection.add(new QueryParameter("catalog", 
            catalog));
        }

        if (schema != null) {
          if (where.length() == 0) {
            where.append(" WHERE ");
          }
          else {
            where.append(" AND ");
          }
          where.append(" ReferencedSchemaName = ?");
          paramCollection.add(new QueryParameter("schema", 
            schema));
        }

        if (table != null) {
          if (where.length() == 0) {
            where.append(" WHERE ");
          }
          else {
            where.append(" AND ");
          }
          where.append(" ReferencedTableName = ?");
          paramCollection.add(new QueryParameter("table", 
            table));
        }

        if (where.length() == 0) {
          where.append(" WHERE ");
        }
        else {
          where.append(" AND ");
        }
        where.append(" ForeignKeyType = '").append("FOREIGNKEY_TYPE_EXPORT").append("'");
      }

      where.insert(0, 
        "SELECT CatalogName, SchemaName, TableName, ColumnName, PrimaryKeyName, ForeignKeyName, ReferencedCatalogName, ReferencedSchemaName, ReferencedTableName, ReferencedColumnName, KeySeq, ForeignKeyType FROM sys_foreignkeys");

      ResultSetReader wrapper = null;
      try {
        wrapper = executeSimpleQuery(where.toString(), 
          paramCollection);
        while (wrapper.next()) {
          // The Referenced columns fill the primary-key side and the row's own columns fill the
          // foreign-key side. Deferrability is fixed at 7, which is JDBC importedKeyNotDeferrable.
          ForeignKeyInfo info = new ForeignKeyInfo(
            wrapper.getShort("KeySeq"), wrapper
            .getString("ReferencedCatalogName"), wrapper
            .getString("ReferencedSchemaName"), wrapper
            .getString("ReferencedTableName"), wrapper
            .getString("ReferencedColumnName"), wrapper
            .getString("CatalogName"), wrapper
            .getString("SchemaName"), wrapper
            .getString("TableName"), wrapper
            .getString("ColumnName"), wrapper
            .getString("PrimaryKeyName"), wrapper
            .getString("ForeignKeyName"), 
            DatabaseMetaData.importedKeyNotDeferrable, null);

          foreignKeys.add(info);
        }
      }
      finally {
        if (wrapper != null)
          wrapper.close();
      }
    }
    catch (Exception e) {
      throw new CacheMissException("RealDbDataAccess", 
        ExceptionMessages.getMessage(e));
    }
    logMessage(5, "Success getDriverForeignKeyInfos. Count:{0}", new Object[] { foreignKeys.size() + "" });

    return (ForeignKeyInfo[])foreignKeys.toArray(new ForeignKeyInfo[foreignKeys.size()]);
  }

  protected PrimaryKeyInfo[] readSqlitePrimaryKeys(String table)
    throws Exception
  {
    List primaryKeys = new ArrayList();
    try {
      StringBuilder where = new StringBuilder();
      where.append("pragma table_info('");
      where.append(escapeQuotes(table));
      where.append("')");

      ResultSetReader wrapper = null;
      try {
        wrapper = executeSimpleQuery(where.toString(), 
          new QueryParameterCollection());
        while (wrapper.next()) {
          short keySeq = wrapper.getShort("pk");
          if (keySeq > 0) {
            PrimaryKeyInfo info = new PrimaryKeyInfo(
              keySeq, null, 
              readTableCatalog(wrapper), 
              readTableSchema(wrapper), table, 
              wrapper
              .getString("name"), null);

            primaryKeys.add(info);
          }
        }
      }
      finally {
        if (wrapper != null)
          wrapper.close();
      }
    }
    catch (Exception e) {
      throw new CacheMissException("RealDbDataAccess", 
        ExceptionMessages.getMessage(e));
    }
    logMessage(5, "Success getSqlitePrimaryKeyInfos. Count:{0}", new Object[] { primaryKeys.size() + "" });

    return (PrimaryKeyInfo[])primaryKeys.toArray(new PrimaryKeyInfo[primaryKeys.size()]);
  }

  protected ForeignKeyInfo[] readSqliteForeignKeys(String table, int direction)
    throws Exception
  {
    List foreignKeys = null;
    if (direction == 1)
    {
      foreignKeys = readSqliteCrossReferences(null, table);
    }
    else {
      foreignKeys = new ArrayList();

      TableInfo[] tables = getTables(null, 
        null, null, 
        new String[] { "TABLE", "VIEW" });

      if (tables != null) {
        for (int i = 0; i < tables.length; i++) {
          foreignKeys.addAll(
            readSqliteCrossReferences(table, 
            tables[i].getTableName()));
        }
      }
    }

    logMessage(5, "Success getSqliteForeignKeyInfos. Count:{0}", new Object[] { foreignKeys.size() + "" });

    return (ForeignKeyInfo[])foreignKeys.toArray(new ForeignKeyInfo[foreignKeys.size()]);
  }

  /**
   * Hook whose result is stored as RealDbExtendDataType. The base returns the type code unchanged.
   */
  protected int resolveLimit(String typeName, int typeCode)
  {
    return typeCode;
  }

  private List<ForeignKeyInfo> readSqliteCrossReferences(String primaryKeyTable, String foreignKeyTable)
    throws Exception
  {
    List foreignKeys = new ArrayList();
    try {
      StringBuilder where = new StringBuilder();
      where.append("pragma foreign_key_list('");
      where.append(escapeQuotes(foreignKeyTable));
      where.append("')");

      ResultSetReader wrapper = null;
      try {
        wrapper = executeSimpleQuery(where.toString(), 
          new QueryParameterCollection());
        while (wrapper.next()) {
          String table = wrapper.getString("table");
          if ((primaryKeyTable != null) && 
            (!StringUtils.equalsIgnoreCase(table, primaryKeyTable)))
            continue;
          ForeignKeyInfo info = new ForeignKeyInfo(
            (short)(wrapper.getShort("seq") + 1), 
            readTableCatalog(wrapper), 
            readTableSchema(wrapper), 
            wrapper.getString("table"), 
            wrapper.getString("to"), 
            readTableCatalog(wrapper), 
            readTableSchema(wrapper), foreignKeyTable, wrapper

            .getString("from"), null, null, DatabaseMetaData.importedKeyInitiallyDeferred, null);

          foreignKeys.add(info);
        }
      }
      finally {
        if (wrapper != null)
          wrapper.close();
      }
    }
    catch (Exception e) {
      String errStr = StringUtils.getErrorMessage(e);

      if (!StringUtils.contains(errStr, 
        "query does not return results", true))
      {
        throw new CacheMissException("RealDbDataAccess", 
          ExceptionMessages.getMessage(e));
      }
    }
    logMessage(5, "Success getCrossReference. Count:{0}", new Object[] { foreignKeys.size() + "" });

    return foreignKeys;
  }

  // Returns { type name, first size parameter, second size parameter } for a DDL column definition.
  public static String[] buildTypeDefinition(TypeInfo type, int length, int precision, int scale)
    throws Exception
  {
    String[] parameters = null;
    boolean isNumber = isNumericType(type.dataType);
    boolean isDateTime = isDateTimeType(type.dataType);
    if (isNumber)
    {
      boolean hasPrecision = false;
      boolean hasScale = false;
      if ((!StringUtils.isEmpty(type.createParams)) && 
        (type.createParams.contains("precision")))
      {
        hasPrecision = true;
        // Scale counts only when precision is present, so createParams of "precision, scale"
        // yields two values.
        if (type.createParams.contains("scale")) hasScale = true;

      }

      int maxLength = type.columnSize;
      int maxScale = StringUtils.toInt(type.maximumScale, -1);

      // Fixed-precision numeric types always use the type's maximum. Otherwise a precision below 1
      // becomes the maximum, and a precision above it is capped with scale reset to a third of it.
      // Example: DECIMAL with maximum 38, requested 50,10, gives 38,12; requested 10,20 gives
      // 10,10.
      if (type.fixedPrecision) {
        precision = maxLength;
        scale = maxScale;
      }
      else {
        if (precision < 1) {
          precision = maxLength;
        }
        else if (precision > maxLength) {
          precision = maxLength;
          scale = precision / 3;
        }

        if (scale < 0) scale = 0;
        if (scale > maxScale) scale = maxScale;
        if (scale > precision) {
          scale = precision;
        }

      }

      if ((hasPrecision) && (hasScale)) {
        parameters = new String[] { precision + "", scale + "" };
      }
      else if (hasPrecision) {
        parameters = new String[] { precision + "" };
      }
    }
    else if (isDateTime)
    {
      // Only one of precision and scale is recognized, precision first. Fixed types use columnSize
      // for both; others replace values outside 0 to columnSize with columnSize. Either flag
      // produces both values.
      boolean hasPrecision = false;
      boolean hasScale = false;
      if (!StringUtils.isEmpty(type.createParams)) {
        if (type.createParams.contains("precision")) hasPrecision = true; else if (type.createParams
          .contains("scale")) {
          hasScale = true;
        }
      }

      int maxLength = type.columnSize;

      if (type.fixedPrecision) {
        precision = maxLength;
        scale = maxLength;
      }
      else {
        if ((precision < 0) || (precision > maxLength))
          precision = maxLength;
        if ((scale < 0) || (scale > maxLength))
          scale = maxLength;
      }
      if ((hasScale) || (hasPrecision))
        parameters = new String[] { precision + "", scale + "" };
    }
    else {
      // For other types, "max length" takes priority over "length". Fixed-size types use max or
      // the full size. Variable types use the requested length when it is between 1 and
      // columnSize, otherwise the maximum; for example VARBINARY with length 0 gives 2147483647.
      boolean hasMaxLength = false;
      boolean hasLength = false;
      if (!StringUtils.isEmpty(type.createParams))
      {
        if (type.createParams.contains("max length"))
          hasMaxLength = true;
        else if (type.createParams.contains("length"))
          hasLength = true;
      }

      if (type.fixedSize) {
        if (hasMaxLength)
          parameters = new String[] { "max" };
        else if (hasLength)
          parameters = new String[] { 
            type.columnSize + "" };
      }
      else if (hasLength) {
        if ((length >= 1) && (length <= type.columnSize)) {
          parameters = new String[] { length + "" };
        }
        else {
          parameters = new String[] { type.columnSize + "" };
        }
      }

    }

    // Missing parameters come back as empty strings, so callers can always read three entries.
    if ((parameters == null) || (parameters.length == 0)) {
      return new String[] { type.typeName, "", "" };
    }
    if (parameters.length == 1) {
      return new String[] { type.typeName, parameters[0], 
        "" };
    }
    return new String[] { type.typeName, parameters[0], parameters[1] };
  }

  /**
   * Case-insensitive mapping from name to code, used by findDataType. Unknown names default to
   * VARCHAR (12).
   */
  protected static int getTypeCodeByName(String dataType)
  {
    if (StringUtils.equalsIgnoreCase(dataType, "BINARY"))
      return Types.BINARY;
    if (StringUtils.equalsIgnoreCase(dataType, "VARBINARY"))
      return Types.VARBINARY;
    if (StringUtils.equalsIgnoreCase(dataType, "BIT"))
      return Types.BOOLEAN;
    if (StringUtils.equalsIgnoreCase(dataType, "DATE"))
      return Types.DATE;
    if (StringUtils.equalsIgnoreCase(dataType, "TIMESTAMP"))
      return Types.TIMESTAMP;
    if (StringUtils.equalsIgnoreCase(dataType, "TIME"))
      return Types.TIME;
    if (StringUtils.equalsIgnoreCase(dataType, "DECIMAL"))
      return Types.DECIMAL;
    if (StringUtils.equalsIgnoreCase(dataType, "DOUBLE"))
      return Types.DOUBLE;
    if (StringUtils.equalsIgnoreCase(dataType, "TINYINT"))
      return Types.TINYINT;
    if (StringUtils.equalsIgnoreCase(dataType, "SMALLINT"))
      return Types.SMALLINT;
    if (StringUtils.equalsIgnoreCase(dataType, "INTEGER"))
      return Types.INTEGER;
    if (StringUtils.equalsIgnoreCase(dataType, "BIGINT"))
      return Types.BIGINT;
    if (StringUtils.equalsIgnoreCase(dataType, "FLOAT"))
      return Types.FLOAT;
    if (StringUtils.equalsIgnoreCase(dataType, "UUID"))
      return ColumnInfo.DATA_TYPE_UUID;
    if (StringUtils.equalsIgnoreCase(dataType, "VARCHAR"))
      return Types.VARCHAR;
    if (StringUtils.equalsIgnoreCase(dataType, "JSON"))
      return TYPE_JSON;
    if (StringUtils.equalsIgnoreCase(dataType, "XML"))
      return TYPE_XML;
    if (StringUtils.equalsIgnoreCase(dataType, "VARIANT"))
      return TYPE_VARIANT;
    if (StringUtils.equalsIgnoreCase(dataType, "UNSIGNED TINYINT"))
      return TYPE_UNSIGNED_TINYINT;
    if (StringUtils.equalsIgnoreCase(dataType, "UNSIGNED SMALLINT"))
      return TYPE_UNSIGNED_SMALLINT;
    if (StringUtils.equalsIgnoreCase(dataType, "UNSIGNED INTEGER"))
      return TYPE_UNSIGNED_INTEGER;
    if (StringUtils.equalsIgnoreCase(dataType, "UNSIGNED BIGINT"))
      return TYPE_UNSIGNED_BIGINT;
    if (StringUtils.equalsIgnoreCase(dataType, "CHAR"))
      return Types.CHAR;
    if (StringUtils.equalsIgnoreCase(dataType, "TIMESTAMP_TZ")) {
      return TYPE_TIMESTAMP_TZ;
    }

    return Types.VARCHAR;
  }

  /**
   * Maps signed and unsigned integer codes in both directions. For example, INTEGER (4) with
   * unsigned true gives 1004, and 1004 with unsigned false gives 4. Other codes are unchanged.
   */
  public static int toUnsignedTypeCode(int typeCode, boolean unsigned)
  {
    switch (typeCode)
    {
    case Types.TINYINT:
    case TYPE_UNSIGNED_TINYINT:
      return unsigned ? TYPE_UNSIGNED_TINYINT : Types.TINYINT;
    case Types.BIGINT:
    case TYPE_UNSIGNED_BIGINT:
      return unsigned ? TYPE_UNSIGNED_BIGINT : Types.BIGINT;
    case Types.INTEGER:
    case TYPE_UNSIGNED_INTEGER:
      return unsigned ? TYPE_UNSIGNED_INTEGER : Types.INTEGER;
    case Types.SMALLINT:
    case TYPE_UNSIGNED_SMALLINT:
      return unsigned ? TYPE_UNSIGNED_SMALLINT : Types.SMALLINT;
    }

    return typeCode;
  }

  public static boolean isUnsignedType(int typeCode)
  {
    return (typeCode == TYPE_UNSIGNED_TINYINT) || (typeCode == TYPE_UNSIGNED_SMALLINT) || (typeCode == TYPE_UNSIGNED_INTEGER) || (typeCode == TYPE_UNSIGNED_BIGINT);
  }

  /**
   * For each destination column, stores its own index when a source column matches under the
   * transfer's match mode and it is not the excluded column (with option 4); otherwise -1.
   * Example: destination [id, name, x] with source [id, name] gives [0, 1, -1]. Throws when no
   * column maps.
   */
  public Integer[] createUpdateMapping(ColumnInfo[] srcColumns, ColumnInfo[] destColumns, TransferOptions options)
    throws Exception
  {
    Integer[] columnMap = new Integer[destColumns.length];

    boolean hasExclude = options.hasOption(4);

    for (int i = 0; i < destColumns.length; i++) {
      ColumnInfo destColumn = destColumns[i];
      int index = ColumnUtils.indexOfColumn(srcColumns, destColumn
        .getColumnName(), options.columnMatchMode);

      if (index != -1) {
        boolean isContain = true;
        if ((hasExclude) && (options.excludedColumn != null)) {
          isContain = !StringUtils.equalsIgnoreCase(
            options.excludedColumn, destColumn.getColumnName());
        }

        if (isContain)
          columnMap[i] = Integer.valueOf(i);
        else
          columnMap[i] = Integer.valueOf(-1);
      }
      else {
        columnMap[i] = Integer.valueOf(-1);
      }
    }

    boolean hasValidColumn = false;
    for (int i = 0; i < columnMap.length; i++) {
      if (columnMap[i].intValue() != -1) {
        hasValidColumn = true;
        break;
      }
    }

    if (!hasValidColumn)
    {
      throw new CacheMissException("createUpdateMapping", 
        "All columns can not be found in source.");
    }

    return columnMap;
  }

  /**
   * Short type names for procedure and function parameters. Unlisted codes give an empty string.
   */
  public static String getJavaTypeName(int type) {
    switch (type)
    {
    case Types.TINYINT:
      return "tinyint";
    case Types.BIGINT:
      return "bigint";
    case Types.LONGVARBINARY:
    case Types.VARBINARY:
      return "varbinary";
    case Types.BINARY:
      return "binary";
    case Types.CHAR:
      return "string";
    case Types.DECIMAL:
      return "decimal";
    case Types.INTEGER:
      return "integer";
    case Types.SMALLINT:
      return "smallint";
    case Types.FLOAT:
      return "float";
    case Types.DOUBLE:
      return "double";
    case Types.VARCHAR:
      return "string";
    case Types.BOOLEAN:
      return "boolean";
    case Types.DATE:
      return "date";
    case Types.TIME:
      return "time";
    case Types.TIMESTAMP:
      return "datetime";
    case Types.JAVA_OBJECT:
      return "object";
    case Types.BLOB:
      return "blob";
    case Types.CLOB:
      return "clob";
    case Types.REF_CURSOR:
      return "cursor";
    case ColumnInfo.DATA_TYPE_UUID:
      return "UUID";
    default:
      return "";
    }
  }

  /**
   * Reverse of getTypeCodeByName for DDL. LONGVARBINARY (-4) and BLOB (2004) become VARBINARY, and
   * anything unlisted becomes VARCHAR.
   */
  public static String getSqlTypeName(int typeCode)
  {
    if (typeCode == Types.BINARY)
      return "BINARY";
    if (typeCode == Types.VARBINARY)
      return "VARBINARY";
    if (typeCode == Types.LONGVARBINARY)
      return "VARBINARY";
    if (typeCode == Types.BLOB)
      return "VARBINARY";
    if (typeCode == Types.BOOLEAN)
      return "BIT";
    if (typeCode == Types.DATE)
      return "DATE";
    if (typeCode == Types.TIMESTAMP)
      return "TIMESTAMP";
    if (typeCode == Types.TIME)
      return "TIME";
    if (typeCode == Types.DECIMAL)
      return "DECIMAL";
    if (typeCode == Types.DOUBLE)
      return "DOUBLE";
    if (typeCode == Types.TINYINT)
      return "TINYINT";
    if (typeCode == Types.SMALLINT)
      return "SMALLINT";
    if (typeCode == Types.INTEGER)
      return "INTEGER";
    if (typeCode == Types.BIGINT)
      return "BIGINT";
    if (typeCode == Types.FLOAT)
      return "FLOAT";
    if (typeCode == Types.VARCHAR)
      return "VARCHAR";
    if (typeCode == Types.CHAR)
      return "CHAR";
    if (typeCode == ColumnInfo.DATA_TYPE_UUID)
      return "UUID";
    if (typeCode == TYPE_UNSIGNED_TINYINT)
      return "UNSIGNED TINYINT";
    if (typeCode == TYPE_UNSIGNED_SMALLINT)
      return "UNSIGNED SMALLINT";
    if (typeCode == TYPE_UNSIGNED_INTEGER)
      return "UNSIGNED INTEGER";
    if (typeCode == TYPE_UNSIGNED_BIGINT)
      return "UNSIGNED BIGINT";
    if (typeCode == TYPE_JSON)
      return "JSON";
    if (typeCode == TYPE_XML)
      return "XML";
    if (typeCode == TYPE_VARIANT)
      return "VARIANT";
    return "VARCHAR";
  }

  /**
   * Reads the instant's UTC clock fields and builds a Timestamp with those fields in the default
   * zone, shifting the instant by the zone offset. Example: with the JVM at UTC+2, 10:00 local
   * becomes a Timestamp showing 08:00. Sub-millisecond nanos are dropped.
   */
  protected Timestamp toUtc(Timestamp stamp)
  {
    Calendar cal = new GregorianCalendar();
    cal.setTimeInMillis(stamp.getTime());
    cal.setTimeZone(this.UTC_ZONE);

    int year = cal.get(Calendar.YEAR);
    int month = cal.get(Calendar.MONTH);
    int day = cal.get(Calendar.DAY_OF_MONTH);
    int hour = cal.get(Calendar.HOUR_OF_DAY);
    int minute = cal.get(Calendar.MINUTE);
    int second = cal.get(Calendar.SECOND);
    int millis = cal.get(Calendar.MILLISECOND);
    return new Timestamp(year - 1900, month, day, hour, minute, second, 
      millis * 1000000);
  }

  /**
   * Inverse of toUtc: treats the Timestamp's local fields as UTC and returns that instant.
   * Milliseconds come from getTime modulo 1000.
   */
  protected Timestamp fromUtc(Timestamp utcStamp)
  {
    Calendar cal = new GregorianCalendar(this.UTC_ZONE);
    cal.set(Calendar.YEAR, utcStamp.getYear() + 1900);
    cal.set(Calendar.MONTH, utcStamp.getMonth());
    cal.set(Calendar.DAY_OF_MONTH, utcStamp.getDate());
    cal.set(Calendar.HOUR_OF_DAY, utcStamp.getHours());
    cal.set(Calendar.MINUTE, utcStamp.getMinutes());
    cal.set(Calendar.SECOND, utcStamp.getSeconds());
    cal.set(Calendar.MILLISECOND, (int)(utcStamp.getTime() % 1000L));

    return new Timestamp(cal.getTime().getTime());
  }

  /**
   * Converts to a Timestamp, through the value's UTC form when utcFlag is set, then restores the
   * full nanoseconds that toDate does not carry.
   */
  protected Object convertDateTime(DateTimeValue dateTime, boolean utcFlag)
  {
    if (utcFlag) {
      Timestamp ts = new Timestamp(dateTime
        .toUtc().toDate().getTime());

      ts.setNanos(dateTime.getNanos());
      return ts;
    }

    Timestamp ts = new Timestamp(dateTime.toDate().getTime());

    ts.setNanos(dateTime.getNanos());
    return ts;
  }

  /**
   * With utcFlag, it reads the instant's UTC fields through the shared UTC_CALENDAR and rebuilds
   * them as local fields, as toUtc does, then keeps the original nanos. Without the flag, the
   * value is returned unchanged.
   */
  protected Object convertTimestamp(Timestamp val, boolean utcFlag)
  {
    Timestamp ts;
    if (utcFlag) {
      this.UTC_CALENDAR.setTimeInMillis(val.getTime());
      ts = new Timestamp(this.UTC_CALENDAR.get(Calendar.YEAR) - 1900, this.UTC_CALENDAR
        .get(Calendar.MONTH), this.UTC_CALENDAR.get(Calendar.DAY_OF_MONTH), this.UTC_CALENDAR
        .get(Calendar.HOUR_OF_DAY), this.UTC_CALENDAR.get(Calendar.MINUTE), this.UTC_CALENDAR
        .get(Calendar.SECOND), this.UTC_CALENDAR.get(Calendar.MILLISECOND) * 1000000);

      ts.setNanos(val.getNanos());
      return ts;
    }
    return val;
  }

  protected static Time toTime(DateTimeValue dateTime)
  {
    return new Time(dateTime.getHours(), dateTime.getMinutes(), dateTime.getSeconds());
  }

  /**
   * index is 0-based. With isUtc, the driver reads the stored value as UTC through UTC_CALENDAR.
   */
  protected Object readTimestamp(ResultSet rs, int index, boolean isUtc)
    throws SQLException
  {
    if (isUtc) {
      return rs.getTimestamp(index + 1, this.UTC_CALENDAR);
    }
    return rs.getTimestamp(index + 1);
  }

  /**
   * Resolves the table of the index-th selected column by that column's table alias, or by null
   * when the column has no table.
   */
  protected static SqlTable getColumnTable(SqlStatement statement, int index)
  {
    if ((statement != null) && 
      (index < statement.getColumns().size())) {
      SqlColumn column = statement.getColumns().get(index);
      return statement
        .getResolvedTable((column.getTable() == null) ? null : column
        .getTable().getAlias());
    }

    return null;
  }

  /**
   * Returns, rather than throws, the first missing capability as an Exception, or null when
   * nothing is missing. With option 2: mode 2 needs BULKUPSERT, mode 3 needs INSERT, mode 4 needs
   * CREATE, ALTER, DROP and INSERT, and other modes need CREATE, DROP and MERGE. Option 4 needs
   * DELETE.
   */
  protected Exception checkTransferCapabilities(int transferMode, TransferOptions options)
  {
    if (options.hasOption(2)) {
      switch (transferMode) {
      case 2:
        if (!supportsDml(FLAG_BULK_UPSERT))
          return new Exception(
            "The 'UPSERT' transfer mode cannot proceed as it requires upsert capabilities.");
        break;
      case 3:
        if (!supportsDml(FLAG_INSERT))
          return new Exception(
            "The 'INSERT' transfer mode cannot proceed as it requires insert capabilities.");
        break;
      // default is written before case 4 but ends with break, so case 4 is reached only through
      // its own label.
      default:
        if (!supportsDdl(5))
          return new Exception(
            "The 'TEMP TABLE MERGE' transfer mode cannot proceed as it requires create, drop and merge capabilities.");
        if (!supportsDml(FLAG_MERGE))
          return new Exception(
            "The 'TEMP TABLE MERGE' transfer mode cannot proceed as it requires create, drop and merge capabilities.");
        break;
      case 4:
        // Mode 4 needs all three DDL flags (7) plus INSERT. transferResultSet tests this before
        // falling back to incremental mode.
        if ((!supportsDdl(7)) || (!supportsDml(FLAG_INSERT))) {
          return new Exception(
            "The 'TEMP TABLE INSERT' transfer mode cannot proceed as it requires create, drop, rename and insert capabilities.");
        }
      }
    }

    if ((options.hasOption(4)) && (!supportsDml(FLAG_DELETE))) {
      return new Exception(
        "The 'GET DELETE' transfer mode cannot proceed as it requires delete capabilities.");
    }

    // Backup checks apply only when a backup manager is set. The rename backup needs ALTER and
    // DROP (6), and the rows backup needs CREATE and DROP (5) plus INSERT.
    if (options.backupManager != 0) {
      if ((options.hasOption(1)) && (options.hasBackupOption(1)) && 
        (!supportsDdl(6))) {
        return new Exception(
          "The 'RENAME BACKUP MANAGER' cannot proceed as it requires drop table and rename table capabilities.");
      }

      if ((options.hasOption(2)) && (options.hasRowsBackupOption(1)) && 
        ((!supportsDdl(5)) || (!supportsDml(FLAG_INSERT)))) {
        return new Exception(
          "The 'ROWS BACKUP MANAGER' cannot proceed as it requires create table, drop table and insert-select capabilities.");
      }

    }

    return null;
  }

  /**
   * Doubles every single quote so the name can sit inside a quoted literal; for example it's
   * becomes it''s.
   */
  protected String escapeQuotes(String text)
  {
    int length = text.length();
    StringBuilder sb = new StringBuilder(length);
    for (int i = 0; i < length; i++) {
      char c = text.charAt(i);
      switch (c) {
      case '\'':
        sb.append('\'');
      }
      sb.append(c);
    }
    return sb.toString();
  }

  /**
   * Turns metadata parameter kinds into binding directions: 1 to 0, 2 to 2, 4 to 1, 5 to 3, and
   * anything else to 0. setParameterValue binds values for 0 and 2 and registers outputs for 1, 2
   * and 3.
   */
  protected static int mapTransferMode(int paramType) {
    if (paramType == DatabaseMetaData.procedureColumnIn) return QueryParameter.DIR_IN;
    if (paramType == DatabaseMetaData.procedureColumnInOut) return QueryParameter.DIR_INOUT;
    if (paramType == DatabaseMetaData.procedureColumnOut) return QueryParameter.DIR_OUT;
    if (paramType == DatabaseMetaData.procedureColumnReturn) return QueryParameter.DIR_RETURN;
    return QueryParameter.DIR_IN;
  }

  /**
   * Includes DECIMAL and the unsigned codes, so findDataType sizes these types by precision.
   */
  protected static boolean isNumericType(int typeCode) {
    return (typeCode == Types.INTEGER) || 
      (typeCode == Types.BIGINT) || 
      (typeCode == Types.SMALLINT) || 
      (typeCode == Types.FLOAT) || 
      (typeCode == Types.DOUBLE) || 
      (typeCode == Types.DECIMAL) || 
      (typeCode == Types.TINYINT) || 
      (typeCode == TYPE_UNSIGNED_TINYINT) || 
      (typeCode == TYPE_UNSIGNED_SMALLINT) || 
      (typeCode == TYPE_UNSIGNED_INTEGER) || 
      (typeCode == TYPE_UNSIGNED_BIGINT);
  }

  /**
   * Includes TIMESTAMP_TZ. findDataType sizes these types by scale.
   */
  public static boolean isDateTimeType(int typeCode)
  {
    return (typeCode == Types.TIME) || 
      (typeCode == Types.DATE) || 
      (typeCode == TYPE_TIMESTAMP_TZ) || 
      (typeCode == Types.TIMESTAMP);
  }

  /**
   * Returns metadata for the called procedure, found from the command text for type 4, or from an
   * EXEC or call statement. With no parameters it returns null. With validation off, or when no
   * procedure name is found, it returns an all-null array the size of the parameter list.
   */
  private SpParameterInfo[] getProcedureParameterInfos(SQLQuery query, QueryParameterCollection paramCollection)
    throws Exception
  {
    if ((paramCollection == null) || (paramCollection.size() == 0)) {
      return null;
    }
    if (!StringUtils.toBoolean(
      getConnectionProperty("validatestoredprocedureparameters"), 
      true))
    {
      return new SpParameterInfo[paramCollection.size()];
    }
    String catalogName = null;
    String schemaName = null;
    String procedureName = null;

    SqlParser queryInfo = query.getQuery();
    if (query.getCommandType() == AbstractDriverAccess.COMMAND_TYPE_4) {
      SqlTable table = SqlTableParser.parseTable(
        new SqlTokenizer(queryInfo.getOriginal()));
      catalogName = table.getCatalog();
      schemaName = table.getSchema();
      procedureName = table.getName();
    }
    else if (query.getQuery().getExec() != null) {
      SqlTable table = queryInfo.getExec().getTable();
      catalogName = table.getCatalog();
      schemaName = table.getSchema();
      procedureName = table.getName();
    }
    else if (queryInfo.getCallable() != null) {
      SqlTable table = queryInfo.getCallable().getTable();
      catalogName = table.getCatalog();
      schemaName = table.getSchema();
      procedureName = table.getName();
    }
    if (procedureName != null) {
      return getProcedureParameters(catalogName, 
        schemaName, procedureName);
    }
    return new SpParameterInfo[paramCollection.size()];
  }

  /**
   * Copies each type into a new vector. For DECIMAL entries missing default scale limits, it fills
   * them from the maximum and minimum scale; these TypeInfo objects are modified in place.
   */
  private Vector<TypeInfo> normalizeDataTypes(Vector<TypeInfo> dataTypes)
  {
    Vector newDataTypes = new Vector();
    for (int i = 0; i < dataTypes.size(); i++) {
      TypeInfo type = dataTypes.get(i);
      if ((type.dataType == Types.DECIMAL) && (
        (type.defaultMaximumScale == null) || 
        (type.defaultMinimumScale == null)))
      {
        type.defaultMaximumScale = type.maximumScale;
        type.defaultMinimumScale = type.minimumScale;
      }
      newDataTypes.add(type);
    }
    return newDataTypes;
  }

  /**
   * Rebuilds the connection as a new property set. All context properties, keyed in lower case,
   * feed buildConnectionString. Selected properties are carried over under lower-case names; for
   * example convertdatetimetogmt becomes storegmtdatetime and cachecommandtimeout becomes
   * commandtimeout.
   */
  private IDataConnection wrapConnection(ConnectionContext connectionContext)
    throws Exception
  {
    HashMap propertyMap = new HashMap();
    for (String propertyName : connectionContext
      .listConnectionPropertyNames()) {
      String propertyValue = connectionContext.getConnectionProperty(propertyName);
      propertyMap.put(StringUtils.toLower(propertyName), propertyValue);
    }
    String newConnectionString = buildConnectionString(propertyMap);
    Hashtable props = new Hashtable();
    putConnectionProperty(
      props, "storegmtdatetime", 
      connectionContext
      .getConnectionProperty("convertdatetimetogmt"));
    putConnectionProperty(
      props, "datetimestringformat", 
      connectionContext
      .getConnectionProperty("DateTimeStringFormat"));
    putConnectionProperty(
      props, "booleanasbit", 
      connectionContext
      .getConnectionProperty("BooleanAsBit"));
    putConnectionProperty(
      props, "querypassthrough", 
      connectionContext
      .getConnectionProperty("QueryPassthrough"));

    putConnectionProperty(
      props, "ignoretypeerrors", 
      connectionContext
      .getConnectionProperty("ignoretypeerrors"));

    putConnectionProperty(props, "connectionstring", 
      newConnectionString);
    putConnectionProperty(
      props, "commandtimeout", 
      connectionContext
      .getConnectionProperty("cachecommandtimeout"));

    return new CsvConnectionOptions(props, 
      this.connection);
  }

  /**
   * Stores the value under the lower-cased name. A null value removes any existing entry instead,
   * because Hashtable does not accept null values.
   */
  private static void putConnectionProperty(Hashtable properties, String propertyName, String propertyValue)
  {
    if (propertyValue == null)
    {
      String lowerCasePropertyName = propertyName.toLowerCase();
      if (properties.containsKey(lowerCasePropertyName)) {
        properties.remove(lowerCasePropertyName);
      }
      return;
    }
    String newPropertyName = propertyName.toLowerCase();
    properties.put(newPropertyName, propertyValue);
  }

  // Shortens an identifier to maxLength, replacing the tail with a hash-based suffix.
  protected static String truncateIdentifier(String identifier, int maxLength)
  {
    String idName = identifier;
    if ((maxLength > 0) && (idName.length() > maxLength))
    {
      // The suffix is _ followed by hashCode % 65535 in hex, at least four digits. Example with
      // maxLength 10: a 15-character name keeps its first 5 characters plus a 5-character suffix.
      // A negative hash gives an eight-digit hex value, so the kept prefix is shorter.
      String suffix = 
        "_" + 
        String.format("%04X", new Object[] { 
        Integer.valueOf(idName.hashCode() % 
        65535) });

      String keptPrefix = idName.substring(0, maxLength - 
        suffix.length());
      idName = keptPrefix + suffix;
    }
    return idName;
  }

  /**
   * Static form of limitTableName with the limit passed in. A limit of zero or less leaves the
   * name unchanged, but the table is still rebuilt when the name is non-empty.
   */
  public static SqlTable truncateTableName(SqlTable table, int maxIdentifierLength) {
    String tableName = table.getName();
    if (tableName.length() > maxIdentifierLength) {
      tableName = truncateIdentifier(tableName, maxIdentifierLength);
      if (table.hasAlias()) {
        table = SqlTable.createBuilder(table.getCatalog(), 
          table.getSchema(), tableName)
          .setAlias(table.getAlias())
          .setJoin(table.getJoin())
          .setNestedJoin(
          table.getNestedJoin())
          .setQuery(table.getQuery())
          .setTableValueFunction(table.getTableValueFunction())
          .setCrossApply(table.getCrossApply())
          .setPivot(table.getPivot())
          .build();
      }
      else
      {
        table = SqlTable.createBuilder(table.getCatalog(), 
          table.getSchema(), tableName)
          .setAlias(null)
          .setJoin(table.getJoin())
          .setNestedJoin(table.getNestedJoin())
          .setQuery(table.getQuery())
          .setTableValueFunction(table.getTableValueFunction())
          .setCrossApply(table.getCrossApply())
          .setPivot(table.getPivot()).build();
      }
    }
    return table;
  }

  /**
   * Accumulates rows for one prepared statement. The first addBatch builds the SQL from its
   * statement and prepares it; later calls only bind new parameters, so every batched row must
   * share that SQL. executeBatch keeps per-row counts until clearBatch or the next execute.
   */
  class RealDbBatchManager
    implements IBatchOperationMgr
  {
    private AbstractRealDbAccess dataAccess;
    private ILogger logger;
    private int[] rowCounts;
    private int batchCount;
    private PreparedStatement batchStatement;

    public RealDbBatchManager(AbstractRealDbAccess dataAccess, ILogger logger)
    {
      this.dataAccess = dataAccess;
      this.logger = logger;
    }

    @Override
    public void addBatch(IDataStatement ds, SqlParser query) throws Exception {
      addBatch(ds, query, null);
    }

    @Override
    public void addBatch(IDataStatement ds, SqlParser query, QueryParameterCollection paramCollection)
      throws Exception
    {
      if (this.logger != null) {
        this.logger.log(
          5, 
          LogCategory.BATCH.withConnId(
          this.dataAccess.getUserConnectionId())
          .withCode("[RealDB Batch Manager]"), 
          "Add batch. SQL: {0}", new Object[] { query
          .getOriginal() });
      }
      // The statement is prepared from the first query only; the text of later queries is ignored.
      if (this.batchStatement == null) {
        this.rowCounts = null;

        String sql = this.dataAccess.buildSql(query.getStatement());
        this.batchStatement = this.dataAccess.nativeConnection.prepareStatement(sql);
        this.dataAccess.setQueryTimeout(this.batchStatement, 
          this.dataAccess.commandTimeout);
      }
      if (paramCollection != null) {
        for (int i = 0; i < paramCollection.size(); i++) {
          this.dataAccess.bindQueryParameter(
            this.batchStatement, paramCollection.get(i), 
            i + 1);
        }
      }

      this.batchStatement.addBatch();
      this.batchCount += 1;
    }

    @Override
    public void clearBatch() throws Exception
    {
      if (this.logger != null) {
        this.logger.log(5, 
          LogCategory.BATCH.withConnId(
          this.dataAccess.getUserConnectionId())
          .withCode("[RealDB Batch Manager]"), 
          "Clearing the batch.", new Object[0]);
      }

      if (this.batchStatement != null) {
        this.batchStatement.clearBatch();
        this.batchStatement.close();
      }
      // Dropping the statement lets the next addBatch prepare a fresh one.
      this.batchStatement = null;
      this.rowCounts = null;
      this.batchCount = 0;
    }

    @Override
    public int[] executeBatch() throws Exception {
      if (this.logger != null) {
        this.logger.log(5, 
          LogCategory.BATCH.withConnId(
          this.dataAccess.getUserConnectionId())
          .withCode("[RealDB Batch Manager]"), 
          "Starting to executing batch.", new Object[0]);
      }

      int rowCount = 0;
      // Reset first, so a failed executeBatch leaves no stale counts.
      this.rowCounts = null;
      if (this.batchStatement != null) {
        this.rowCounts = this.batchStatement.executeBatch();
      }

      // Totals the counts only for the log message. Negative driver codes, such as SUCCESS_NO_INFO
      // (-2), are added as they are.
      if (this.rowCounts != null) {
        for (int i = 0; i < this.rowCounts.length; i++) {
          rowCount += this.rowCounts[i];
        }
      }
      if (this.logger != null) {
        this.logger.log(5, 
          LogCategory.BATCH.withConnId(
          this.dataAccess.getUserConnectionId())
          .withCode("[RealDB Batch Manager]"), 
          "Executing batch is finished. Effected Rows: {0}", new Object[] { Integer.valueOf(rowCount) });
      }

      return this.rowCounts;
    }

    /**
     * Out-of-range indexes and a batch that has not run both give 0.
     */
    @Override
    public int getBatchAffectedRows(int batchIndex) {
      if (this.rowCounts == null) {
        return 0;
      }
      if ((batchIndex >= 0) && (batchIndex < this.rowCounts.length)) {
        return this.rowCounts[batchIndex];
      }
      return 0;
    }

    /**
     * Per-row errors are not tracked, so this always returns null.
     */
    @Override
    public Exception getBatchError(int batchIndex) {
      return null;
    }

    @Override
    public int getBatchCount() {
      return this.batchCount;
    }

    @Override
    public void setContextVariable(String ctxKey, String ctxValue) {
    }
  }

  /**
   * Plain holder for a catalog, schema, table, column and alias, with public fields assigned in
   * the constructor.
   */
  class QualifiedName
  {
    public String catalog;
    public String schema;
    public String table;
    public String column;
    public String alias;

    public QualifiedName(String catalog, String schema, String table, String column, String alias)
    {
      this.catalog = catalog;
      this.schema = schema;
      this.table = table;
      this.column = column;
      this.alias = alias;
    }
  }
}
