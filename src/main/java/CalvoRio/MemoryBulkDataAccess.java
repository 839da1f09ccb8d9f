/*
 * Holds tables as BulkTable objects in a map and answers a small SQL subset against them.
 * executeQuery dispatches by statement kind: CREATE TABLE goes to createTable, a single-table
 * SELECT to select, which projects the listed columns, and UPDATE to update; deleteRows and
 * dropTable are reached through the schema-manager methods. UPDATE and DELETE share selectRows,
 * which accepts only a WHERE comparing one column with a value and tests rows with ValueComparer,
 * and valueOf, which resolves literals and named parameters. The catalog, transaction and
 * connection methods do nothing or return empty arrays.
 */
package CalvoRio;

import cdata.sql.CatalogInfo;
import cdata.sql.ColumnInfo;
import cdata.sql.ErrorSource;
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
import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlColumnDefinition;
import cdata.sql.SqlCreateTableStatement;
import cdata.sql.SqlConditionNode;
import cdata.sql.SqlCriteria;
import cdata.sql.SqlDeleteStatement;
import cdata.sql.SqlDropStatement;
import cdata.sql.SqlExpression;
import cdata.sql.SqlGeneralColumn;
import cdata.sql.SqlParser;
import cdata.sql.SqlQueryStatement;
import cdata.sql.SqlSelectStatement;
import cdata.sql.SqlTable;
import cdata.sql.SqlUpdateStatement;
import cdata.sql.SqlValueExpression;
import cdata.sql.SqlWildcardColumn;
import cdata.sql.TableInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Keeps bulk tables in memory, by full name ignoring case. Its metadata gives a table's columns;
 * of SQL it runs CREATE TABLE (a new table with the defined columns), SELECT of columns (or *)
 * from one table (all its rows) and UPDATE of the rows where one column compares with a value; the bulk table manager adds, clears and drops directly.
 * It is the provider's local schema, which the statements on "#TEMP" tables change.
 */
public class MemoryBulkDataAccess implements SchemaManager {
   /**
    * Handed out by getConnection and given to each statement createStatement makes; setConnection
    * ignores a new one.
    */
   private final IDataConnection connection;
   /**
    * Keyed by getFullName() lower-cased in the default locale, so two spellings differing only in
    * case reach the same table.
    */
   private final Map<String, BulkTable> tables = new HashMap<String, BulkTable>();

   public MemoryBulkDataAccess(IDataConnection connection) {
      this.connection = connection;
   }

   @Override
   public BulkTable getTable(SqlTable table) {
      // This lookup never creates, so it gives null for a missing table.
      return getTable(table, false);
   }

   /**
    * The table, made empty when it does not exist and create is true; otherwise null for a
    * missing table.
    */
   public synchronized BulkTable getTable(SqlTable table, boolean create) {
      String key = table.getFullName().toLowerCase();
      BulkTable found = tables.get(key);
      // A table is made only when missing and create is true, starting with no columns; the check
      // and the put run under the same lock, so two concurrent callers get one table.
      if (found == null && create) {
         // Built from the short name, not the full name, so error messages show the short table
         // name.
         found = new BulkTable(table.getName());
         tables.put(key, found);
      }
      return found;
   }

   /**
    * The rows of the table as BulkRows with the values as text; none for a missing table.
    */
   public BulkRow[] getRows(SqlTable table) {
      // Uses the non-creating lookup, so reading rows never adds a table.
      BulkTable found = getTable(table);
      if (found == null)
         return new BulkRow[0];
      String[] names = new String[found.getColumnCount()];
      ColumnInfo[] columns = found.getColumnDefinitions();
      for (int i = 0; i < names.length; i++) {
         names[i] = columns[i].getColumnName();
      }
      List<Vector> rows = found.getRows();
      BulkRow[] result = new BulkRow[rows.size()];
      for (int r = 0; r < result.length; r++) {
         Vector row = rows.get(r);
         String[] values = new String[names.length];
         // A row shorter than the column list leaves the rest null and a longer one is cut to the
         // column count; each value becomes its toString text, so columns a, b, c and row [1] give
         // ["1", null, null].
         for (int i = 0; i < values.length && i < row.size(); i++) {
            values[i] = row.get(i) == null ? null : row.get(i).toString();
         }
         result[r] = new BulkRow(names, values);
      }
      return result;
   }

   @Override
   public TableDescriptor getTableDescriptor(SqlTable table, boolean create) {
      // The BulkTable itself serves as the descriptor, made empty on create as getTable does.
      return getTable(table, create);
   }

   @Override
   public synchronized void createTable(SqlCreateTableStatement create) throws Exception {
      // This method and getTable lock the same object, and the lock is reentrant, so the existence
      // check and the creation cannot interleave with another createTable.
      if (getTable(create.getTable()) != null)
         throw ErrorFactory.create(ErrorSource.BULK, "The table [{0}] already exists.", new Object[] { create.getTable().getName() });
      BulkTable table = getTable(create.getTable(), true);
      // Ordinals start at 0 in definition order; each type is converted by
      // SqlMetadataUtil.toColumnDataType and the other ColumnInfo parts are null or 0.
      int ordinal = 0;
      for (SqlColumnDefinition def : create.getColumnDefinitions()) {
         table.addColumn(new ColumnInfo(ordinal++, table.getName(), null, def.ColumnName, null,
               SqlMetadataUtil.toColumnDataType(def.DataType), 0));
      }
   }

   /**
    * Of a WHERE it takes, as UPDATE does, one column compared with a value.
    */
   @Override
   public int deleteRows(SqlDeleteStatement delete) throws Exception {
      BulkTable table = getTable(delete.getTable());
      if (table == null)
         throw ErrorFactory.create(ErrorSource.BULK, "The table [{0}] does not exist.", new Object[] { delete.getTable().getName() });
      // Counted before removing, so the result is the number removed: 10 rows with 3 matching
      // leave 7 and return 10 - 7 = 3.
      int count = table.getRows().size();
      // No WHERE empties the table and returns the whole earlier count.
      if (delete.getCriteria() == null) {
         table.clear();
         return count;
      }
      // An empty parameter collection is passed, so a parameter marker in a DELETE's WHERE finds
      // no value and valueOf raises its no-value error.
      table.getRows().removeAll(selectRows(table, delete.getCriteria(), new QueryParameterCollection()));
      return count - table.getRows().size();
   }

   @Override
   public void dropTable(SqlDropStatement drop) throws Exception {
      BulkTable table = getTable(drop.getTable());
      // A missing table is an error unless the DROP says IF EXISTS, in which case nothing happens.
      if (table == null && !drop.getDropIfExist())
         throw ErrorFactory.create(ErrorSource.BULK, "The table [{0}] does not exist.", new Object[] { drop.getTable().getName() });
      if (table != null)
         dropTable(table);
   }

   public synchronized void dropTable(BulkTable table) {
      // Removes by identity, scanning every entry, so whichever key holds this BulkTable loses it;
      // a table not in the map changes nothing.
      for (Iterator<BulkTable> it = tables.values().iterator(); it.hasNext();) {
         if (it.next() == table)
            it.remove();
      }
   }

   @Override
   public ColumnInfo[] getColumns(String catalogName, String schemaName, String tableName, String columnName) {
      // Builds a SqlTable from the three name parts to reach the same full-name key; columnName
      // does not filter, and a missing table or one without definitions gives an empty array.
      BulkTable found = getTable(SqlTable.createBuilder(catalogName, schemaName, tableName).build());
      ColumnInfo[] columns = found == null ? null : found.getColumnDefinitions();
      return columns == null ? new ColumnInfo[0] : columns;
   }

   @Override
   public IDataStatement createStatement(SQLQuery query) throws Exception {
      return new ConnectionStatement(connection, query);
   }

   /**
    * CREATE TABLE of a table that exists is an error, and so is a SELECT from a missing table or
    * any other statement.
    */
   @Override
   public IResultSet executeQuery(IDataStatement statement, QueryParameterCollection parameters, int options)
         throws Exception {
      SqlParser parser = statement.getQuery().getQuery();
      // Checked in this order: CREATE, then a SELECT naming a table, then UPDATE; any other
      // statement is not supported.
      SqlCreateTableStatement create = parser.getCreateTable();
      if (create != null) {
         createTable(create);
         // CREATE answers with an empty result that has no columns.
         return new EmptyResultSet(new ColumnInfo[0], 0);
      }
      if (parser.getSelect() != null && parser.getSelect().getTable() != null) {
         BulkTable table = getTable(parser.getSelect().getTable());
         if (table == null)
            throw ErrorFactory.create(ErrorSource.BULK, "The table [{0}] does not exist.", new Object[] { parser.getSelect().getTable().getName() });
         // Only the select list is applied here; canExecute reports Complete just for selects with
         // no other clause.
         return new BulkResultSet(select(table, parser.getSelect().getColumns()));
      }
      if (parser.getUpdate() != null)
         return update(parser.getUpdate(), parameters);
      throw ErrorFactory.create(ErrorSource.BULK, "Feature is not supported.");
   }

   @Override
   public void setConnection(IDataConnection conn) {
   }

   @Override
   public IDataConnection getConnection() {
      return connection;
   }

   @Override
   public IQueryEvaluationResult canExecute(IDataStatement statement) throws Exception {
      return canExecute(statement.getQuery());
   }

   /**
    * Complete for a SELECT of plain columns (or *) from one table it holds, with no other clause;
    * None for any other SELECT.
    */
   @Override
   public IQueryEvaluationResult canExecute(SQLQuery query) throws Exception {
      SqlQueryStatement select = query.getQuery().getSelect();
      SqlSelectStatement one = select instanceof SqlSelectStatement ? (SqlSelectStatement) select : null;
      // A query with no SELECT counts as plain. A select that is not a single SqlSelectStatement
      // leaves one null and so is not plain; otherwise it must name a table held here and have no
      // join, WHERE, HAVING, GROUP BY, ORDER BY, DISTINCT, LIMIT or OFFSET.
      boolean plain = select == null || (one != null && one.getTable() != null && getTable(one.getTable()) != null
            && one.getTable().getJoin() == null && one.getCriteria() == null && one.getHavingClause() == null
            && (one.getGroupBy() == null || one.getGroupBy().isEmpty()) && (one.getOrderBy() == null || one.getOrderBy().isEmpty())
            && !one.isDistinct() && one.getLimitExpr() == null && one.getOffsetExpr() == null);
      // Each column must be * or an unaliased plain column, and the loop stops at the first that
      // is not: SELECT a, b AS x FROM t gives None.
      for (int i = 0; plain && select != null && select.getColumns() != null && i < select.getColumns().size(); i++) {
         SqlColumn column = select.getColumns().get(i);
         plain = column instanceof SqlWildcardColumn || (column instanceof SqlGeneralColumn && !column.hasAlias());
      }
      return new DefaultQueryEvaluationResult(plain ? ResultInfo.Complete : ResultInfo.None);
   }

   @Override
   public IQueryEvaluationResult canExecuteCUD(SQLQuery query) {
      // Every insert, update or delete is reported Complete here; unsupported forms fail only when
      // run.
      return new DefaultQueryEvaluationResult(ResultInfo.Complete);
   }

   /**
    * The table's rows in the columns of the select list, by name; the table itself for * (or no
    * list).
    */
   private static BulkTable select(BulkTable table, SqlCollection<SqlColumn> columns) throws Exception {
      // No list, or a * anywhere in it, returns the stored table itself rather than a copy, so the
      // result reads its live rows.
      if (columns == null || columns.size() == 0)
         return table;
      for (SqlColumn column : columns) {
         if (column instanceof SqlWildcardColumn)
            return table;
      }
      // A new table holding only the listed columns, in list order; an unknown name raises the
      // no-column error, and a repeated name gives a repeated column.
      BulkTable selected = new BulkTable(table.getName());
      int[] positions = new int[columns.size()];
      for (int i = 0; i < positions.length; i++) {
         positions[i] = columnIndex(table, columns.get(i).getColumnName());
         selected.addColumn(table.getColumnDefinitions()[positions[i]]);
      }
      for (Vector row : table.getRows()) {
         Vector values = new Vector(positions.length);
         // Positions past the end of a short row read as null.
         for (int position : positions)
            values.add(position < row.size() ? row.get(position) : null);
         selected.addRow(values);
      }
      return selected;
   }

   /**
    * UPDATE t SET c = v, ... WHERE c2 op v: the rows the WHERE selects get the new values; the
    * result counts them. Values are literals or parameter markers, which take the value of the
    * parameter of the same name ("@0" is parameter "0").
    */
   private IResultSet update(SqlUpdateStatement update, QueryParameterCollection parameters) throws Exception {
      BulkTable table = getTable(update.getTable());
      if (table == null)
         throw ErrorFactory.create(ErrorSource.BULK, "The table [{0}] does not exist.", new Object[] { update.getTable().getName() });
      // Rows are chosen before any is changed, so the WHERE sees the old values.
      List<Vector> rows = selectRows(table, update.getCriteria(), parameters);
      for (Vector row : rows) {
         for (SqlColumn column : update.getColumns()) {
            int index = columnIndex(table, column.getColumnName());
            // Vector.set throws past the row's size, so a short row is first padded with nulls to
            // the full column count.
            if (index >= row.size())
               row.setSize(table.getColumnCount());
            // Each new value must be a literal or parameter; an expression such as c + 1 is
            // rejected by valueOf.
            row.set(index, valueOf(column.getValueExpr(), parameters));
         }
      }
      // The count is of the rows the WHERE matched, whether or not their values changed.
      return new UpdateResult(rows.size(), null);
   }

   /**
    * The rows of a WHERE column op value, the column read as its type; any other WHERE is not
    * supported.
    */
   private static List<Vector> selectRows(BulkTable table, SqlConditionNode criteria, QueryParameterCollection parameters) throws Exception {
      // Only a SqlCriteria with a column on the left passes; a null criteria, as in an UPDATE
      // without WHERE, fails this test too and is not supported.
      if (!(criteria instanceof SqlCriteria) || !(((SqlCriteria) criteria).getLeft() instanceof SqlGeneralColumn))
         throw ErrorFactory.create(ErrorSource.BULK, "Feature is not supported.");
      SqlCriteria criterion = (SqlCriteria) criteria;
      int index = columnIndex(table, ((SqlGeneralColumn) criterion.getLeft()).getColumnName());
      // The right side is resolved once, before the scan.
      Object value = valueOf(criterion.getRight(), parameters);
      List<Vector> rows = new ArrayList<Vector>();
      // The result set reads values typed by column and moves in step with r, so its row r is
      // table.getRows().get(r).
      BulkResultSet read = new BulkResultSet(table);
      for (int r = 0; read.next(); r++) {
         // Any result other than Boolean.TRUE, null included, leaves the row out.
         if (Boolean.TRUE.equals(new ValueComparer(null, true).compare(read.getValue(index), value, criterion.getOperator())))
            rows.add(table.getRows().get(r));
      }
      return rows;
   }

   private static int columnIndex(BulkTable table, String name) throws Exception {
      // A negative index means no such column, reported with the table and column names.
      int index = table.getColumnIndex(name);
      if (index < 0)
         throw ErrorFactory.create(ErrorSource.BULK, "The table [{0}] has no column [{1}].", new Object[] { table.getName(), name });
      return index;
   }

   private static Object valueOf(SqlExpression expression, QueryParameterCollection parameters) throws Exception {
      // Only value expressions are accepted; columns, functions and arithmetic are not supported.
      if (!(expression instanceof SqlValueExpression))
         throw ErrorFactory.create(ErrorSource.BULK, "Feature is not supported.");
      SqlValueExpression value = (SqlValueExpression) expression;
      // A literal returns the value it was parsed with.
      if (!value.isParameter())
         return value.getParameterValue();
      // Drops the first character of the marker, so "@0" becomes "0", then takes the first
      // parameter whose name matches ignoring case.
      String name = value.getParameterName().substring(1);
      for (QueryParameter parameter : parameters) {
         if (name.equalsIgnoreCase(parameter.getName()))
            return parameter.getOriginalValue();
      }
      // No matching parameter gives an error naming the marker as written, as "@0".
      throw ErrorFactory.create(ErrorSource.BULK, "The parameter [{0}] has no value.", new Object[] { value.getParameterName() });
   }

   @Override
   public PreparedResult prepareQuery(IDataStatement statement) throws Exception {
      // No preparation; callers get null.
      return null;
   }

   @Override
   public void cancelQuery(IDataStatement statement) throws Exception {
   }

   @Override
   public IDataAccess getNext() throws Exception {
      // There is no next data access to fall back to.
      return null;
   }

   /**
    * Connect, disconnect, test and reset have nothing to do, as the tables live only in this
    * object.
    */
   @Override
   public void connect() throws Exception {
   }

   @Override
   public void disconnect() throws Exception {
   }

   @Override
   public void testConnection() throws Exception {
   }

   @Override
   public void reset() throws Exception {
   }

   @Override
   public boolean getAutoCommit() throws Exception {
      // Always auto-commit and the transaction calls do nothing, so each change takes effect at
      // once and a rollback undoes nothing.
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
      // Reports isolation level 0, and setIsolationLevel ignores the value given.
      return 0;
   }

   @Override
   public void setIsolationLevel(int level) throws Exception {
   }

   @Override
   public CatalogInfo[] getCatalogs() throws Exception {
      // The listings are all empty; the tables' columns are reported only through getColumns.
      return new CatalogInfo[0];
   }

   @Override
   public SchemaInfo[] getSchemas(String catalogName) throws Exception {
      return new SchemaInfo[0];
   }

   @Override
   public TableInfo[] getTables(String catalogName, String schemaName, String tableName, String[] tableTypes)
         throws Exception {
      return new TableInfo[0];
   }

   @Override
   public PrimaryKeyInfo[] getPrimaryKeys(String catalogName, String schemaName, String tableName) throws Exception {
      return new PrimaryKeyInfo[0];
   }

   @Override
   public ForeignKeyInfo[] getForeignKeys(String catalogName, String schemaName, String tableName, int direction)
         throws Exception {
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
   public SpParameterInfo[] getProcedureParameters(String catalogName, String schemaName, String procedureName)
         throws Exception {
      return new SpParameterInfo[0];
   }

   @Override
   public SpInfo[] getFunctions(String catalogName, String schemaName, String functionName) throws Exception {
      return new SpInfo[0];
   }

   @Override
   public SpParameterInfo[] getFunctionParameters(String catalogName, String schemaName, String functionName)
         throws Exception {
      return new SpParameterInfo[0];
   }
}
