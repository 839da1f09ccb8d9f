package CalvoRio;

import cdata.sql.CatalogInfo;
import cdata.sql.ColumnInfo;
import cdata.sql.ErrorSource;
import cdata.sql.ForeignKeyInfo;
import cdata.sql.IDataStatement;
import cdata.sql.IQueryEvaluation;
import cdata.sql.IQueryEvaluationResult;
import cdata.sql.IResultSet;
import cdata.sql.IndexInfo;
import cdata.sql.PrimaryKeyInfo;
import cdata.sql.QueryParameter;
import cdata.sql.QueryParameterCollection;
import cdata.sql.ResultInfo;
import cdata.sql.SQLQuery;
import cdata.sql.SchemaInfo;
import cdata.sql.SpInfo;
import cdata.sql.SpParameterInfo;
import cdata.sql.SqlParser;
import cdata.sql.SqlQueryStatement;
import cdata.sql.SqlSelectStatement;
import cdata.sql.SqlTable;
import cdata.sql.SqlTokenizer;
import cdata.sql.TableInfo;

import java.io.File;
import java.sql.DatabaseMetaData;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The data access of a source described by scripts: each table is an .rsd file, each procedure
 * an .rsb file, in the folder of the connection's Location property. A table's columns are the
 * attr declarations of its script's info block (its inputs are hidden pseudo columns, a
 * procedure's inputs are its parameters and its outputs its result columns); a read runs the
 * script's GET section, a write its POST, MERGE or DELETE section, and a table can be written only
 * through the sections its script has. It has no transactions: every statement commits. As a
 * query evaluation it tells the engine that a script computes no clause of a SELECT.
 */
public class ScriptDataAccess extends AbstractDriverAccess implements DriverDataAccess, IQueryEvaluation {

   public ScriptDataAccess(ConnectionSettings settings) {
      super(settings, null);
   }

   @Override
   public boolean getAutoCommit() {
      return true;
   }

   @Override
   public void setAutoCommit(boolean on) {
   }

   @Override
   public void beginTransaction() {
   }

   @Override
   public void commitTransaction() {
   }

   @Override
   public void rollbackTransaction() {
   }

   @Override
   public int getIsolationLevel() {
      return 0;
   }

   @Override
   public void setIsolationLevel(int level) {
   }

   @Override
   public void reset() {
   }

   @Override
   public CatalogInfo[] getCatalogs() {
      return new CatalogInfo[] { new CatalogInfo(resolveCatalog(null), null) };
   }

   @Override
   public SchemaInfo[] getSchemas(String catalog) {
      return new SchemaInfo[] { new SchemaInfo(resolveCatalog(catalog), resolveSchema(null), null) };
   }

   /**
    * The scripts of the folder with this extension, by name without it.
    */
   private List<String> scriptNames(String extension, String pattern) {
      List<String> names = new ArrayList<String>();
      File[] files = new File(this.connection.getRootPath()).listFiles();
      for (int i = 0; files != null && i < files.length; i++) {
         String name = files[i].getName();
         if (name.toLowerCase().endsWith(extension)) {
            name = name.substring(0, name.length() - extension.length());
            if (pattern == null || StringUtil2.like(pattern, name)) {
               names.add(name);
            }
         }
      }
      java.util.Collections.sort(names);
      return names;
   }

   /**
    * A table whose script has only a GET section is a view.
    */
   @Override
   public TableInfo[] getTables(String catalog, String schema, String tablePattern, String[] type) throws Exception {
      List<TableInfo> tables = new ArrayList<TableInfo>();
      for (String name : scriptNames(".rsd", tablePattern)) {
         PageDescriptor page = getMetaDataExecutor().findPageInfo(buildResourcePath(name, true));
         String tableType = parseHttpMethods(page.getMethods()) == GET_FLAG ? "VIEW" : "TABLE";
         if (type == null || StringUtil2.containsIgnoreCase(type, tableType)) {
            tables.add(new TableInfo(resolveCatalog(catalog), resolveSchema(schema), name, tableType, null, null, false, null));
         }
      }
      return tables.toArray(new TableInfo[0]);
   }

   @Override
   public ColumnInfo[] getColumns(String catalog, String schema, String tableName, String columnPattern) throws Exception {
      List<Row> rows = new ArrayList<Row>();
      for (Row row : listRowsInfo(tableName, true)) {
         if (!"output".equals(row.get("@isschema"))) {
            rows.add(row);
         }
      }
      List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
      for (ColumnInfo column : ColumnInfoBuilder.buildColumns(this.connection, tableName, rows)) {
         if (columnPattern == null || StringUtil2.like(columnPattern, column.getColumnName())) {
            columns.add(column);
         }
      }
      return columns.toArray(new ColumnInfo[0]);
   }

   @Override
   public PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String tableName) throws Exception {
      List<PrimaryKeyInfo> keys = new ArrayList<PrimaryKeyInfo>();
      for (ColumnInfo column : getColumns(catalog, schema, tableName, null)) {
         if (column.getIsKey()) {
            keys.add(new PrimaryKeyInfo((short) (keys.size() + 1), null, resolveCatalog(catalog), resolveSchema(schema), tableName,
                  column.getColumnName(), null));
         }
      }
      return keys.toArray(new PrimaryKeyInfo[0]);
   }

   @Override
   public ForeignKeyInfo[] getForeignKeys(String primaryCatalog, String primarySchema, String primaryTable, int direction) {
      return new ForeignKeyInfo[0];
   }

   @Override
   public IndexInfo[] getIndexes(String primaryCatalog, String primarySchema, String primaryTable) {
      return new IndexInfo[0];
   }

   @Override
   public SpInfo[] getProcedures(String catalog, String schema, String procedure) {
      List<SpInfo> procedures = new ArrayList<SpInfo>();
      for (String name : scriptNames(".rsb", procedure)) {
         procedures.add(new SpInfo(resolveCatalog(catalog), resolveSchema(schema), name, name, "PROCEDURE", false, null, null));
      }
      return procedures.toArray(new SpInfo[0]);
   }

   /**
    * The inputs of the procedure's script (java.sql.DatabaseMetaData.procedureColumnIn), then its
    * outputs (procedureColumnResult).
    */
   @Override
   public SpParameterInfo[] getProcedureParameters(String catalog, String schema, String procedure) throws Exception {
      List<SpParameterInfo> params = new ArrayList<SpParameterInfo>();
      List<Row> declarations = listRowsInfo(procedure, false);
      for (String kind : new String[] { "input", "output" }) {
         for (Row row : declarations) {
            if (kind.equals(row.get("@isschema"))) {
               String type = StringUtil2.valueOrDefault(row.get("xs:type"), "string");
               int size = StringUtil2.toInt(row.get("columnsize"), 0);
               params.add(new SpParameterInfo(params.size() + 1, null, resolveCatalog(catalog), resolveSchema(schema), procedure,
                     row.get("name"), "input".equals(kind) ? DatabaseMetaData.procedureColumnIn : DatabaseMetaData.procedureColumnResult, SqlTypeMap.toSqlType(type), size, size,
                     StringUtil2.toInt(row.get("scale"), 0), true, StringUtil2.toBoolean(row.get("isrequired"), false), type,
                     row.get("description"), null));
            }
         }
      }
      return params.toArray(new SpParameterInfo[0]);
   }

   @Override
   public SpInfo[] getFunctions(String catalog, String schema, String procedure) {
      return new SpInfo[0];
   }

   @Override
   public SpParameterInfo[] getFunctionParameters(String catalog, String schema, String procedure) {
      return new SpParameterInfo[0];
   }

   /**
    * The engine leaves the system tables to this access: they are answered from its metadata. A
    * procedure call runs the .rsb with its arguments as inputs; any other statement runs its
    * table's .rsd, once the script is found to allow it.
    */
   @Override
   public IResultSet executeQuery(IDataStatement statement, QueryParameterCollection parameters, int timeout) throws Exception {
      SQLQuery query = statement.getQuery();
      SqlParser parser = query.getQuery();
      ParameterChecker.bind(parser, parameters);
      SqlTable table = parser.getStatement() == null ? null : parser.getStatement().getTable();
      if (table != null && SystemCatalog.isSystemTable(table.getCatalog(), table.getSchema(), table.getName())) {
         IResultSet rs = new QueryEvaluator(this.connection).executeQuery(new QueryDefinition(statement, query, parameters, null),
               parameters, 0);
         if (rs != null) {
            return rs;
         }
      }
      if (query.getCommandType() == COMMAND_TYPE_4 || parser.IsStoredProcedure()) {
         String name = getTableName4(query, COMMAND_TYPE_4);
         String path = buildResourcePath(name.isEmpty() ? SqlTableParser.parseTable(new SqlTokenizer(parser.getOriginal())).getName() : name, false);
         return runStatement(statement, query, parameters, 0, path, buildProcParams(query, inputNames(parameters), null));
      }
      String path = buildResourcePath(getTableName4(query, query.getCommandType()), true);
      PageDescriptor page = getMetaDataExecutor().findPageInfo(path);
      if (page != null) {
         checkTableCapabilities(parser, parseHttpMethods(page.getMethods()));
      }
      return runStatement(statement, query, parameters, 0, path, new Hashtable());
   }

   /**
    * The parameters under the names of the procedure's inputs, "@" or ":" dropped: a procedure
    * called by its name alone (command type 4) takes them by name.
    */
   private static QueryParameterCollection inputNames(QueryParameterCollection parameters) {
      QueryParameterCollection named = new QueryParameterCollection();
      for (int i = 0; parameters != null && i < parameters.size(); i++) {
         QueryParameter param = parameters.get(i);
         named.add(new QueryParameter(ParameterChecker.stripPrefix(param.getName()), param.getDataType(), param.getOriginalValue()));
      }
      return named;
   }

   /**
    * A script returns every row it pushes, whatever the WHERE, ORDER BY or aggregates: a SELECT of
    * plain columns from one table is Complete, any other None, so the engine computes its clauses
    * over the rows (the WHERE still reaches the script, its column = value criteria as inputs).
    */
   @Override
   public IQueryEvaluationResult canExecute(SQLQuery query) throws Exception {
      SqlQueryStatement select = query.getQuery().getSelect();
      boolean plain = select == null || (select instanceof SqlSelectStatement && select.getCriteria() == null
            && SubqueryRewriter.isPlainProjection((SqlSelectStatement) select));
      return new DefaultQueryEvaluationResult(plain ? ResultInfo.Complete : ResultInfo.None);
   }

   @Override
   public IQueryEvaluationResult canExecute(IDataStatement statement) throws Exception {
      return canExecute(statement.getQuery());
   }

   @Override
   public IQueryEvaluationResult canExecuteCUD(SQLQuery query) {
      return new DefaultQueryEvaluationResult(ResultInfo.Complete);
   }

   /**
    * The Location folder must exist.
    */
   @Override
   public void testConnection() throws Exception {
      String root = this.connection.getRootPath();
      if (root == null || !new File(root).isDirectory()) {
         throw ErrorFactory.create(ErrorSource.RSB, "The folder '{0}' does not exist.", new Object[] { root });
      }
   }

   @Override
   public void connect() throws Exception {
      testConnection();
   }

   @Override
   public void disconnect() {
   }
}
