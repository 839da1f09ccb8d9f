package cdata.sql;

/**
 * Static tests on SQL text and names shared by the statement layer and the engine: which tables
 * are temp or cache tables, and which queries read the last identity value.
 */
public class SqlUtilities {
   /**
    * The suffix that marks a temp table, whose rows the driver keeps itself (for example Orders#TEMP).
    */
   public static final String TEMP_TABLE_SUFFIX = "#TEMP";
   /**
    * The suffix that marks the cached copy of a table (for example Orders#CACHE).
    */
   public static final String CACHE_TABLE_SUFFIX = "#CACHE";

   private SqlUtilities() {
   }

   /**
    * A table name ending in #TEMP, ignoring case.
    */
   public static boolean isTempTable(String tableName) {
      return endsWithIgnoreCase(tableName, TEMP_TABLE_SUFFIX);
   }

   /**
    * The staging copy of the table: the same catalog and schema, its name with the #TEMP suffix.
    */
   public static SqlTable buildTempTable(SqlTable table) {
      return SqlTable.createBuilder(table.getCatalog(), table.getSchema(), table.getName() + TEMP_TABLE_SUFFIX).build();
   }

   /**
    * A table name ending in #CACHE, ignoring case.
    */
   public static boolean isCacheTable(String tableName) {
      return endsWithIgnoreCase(tableName, CACHE_TABLE_SUFFIX);
   }

   /**
    * A SELECT whose only column is SCOPE_IDENTITY(), as in SELECT SCOPE_IDENTITY() or
    * SELECT SCOPE_IDENTITY() AS id: it reads the identity of the last insert on the connection.
    */
   public static boolean isScopeIdentityQuery(SqlParser parser) {
      if (parser == null || !(parser.getSelect() instanceof SqlSelectStatement)) {
         return false;
      }
      SqlCollection<SqlColumn> columns = ((SqlSelectStatement) parser.getSelect()).getColumns();
      if (columns == null || columns.size() != 1) {
         return false;
      }
      SqlColumn column = columns.get(0);
      return column instanceof SqlFormulaColumn && "SCOPE_IDENTITY".equalsIgnoreCase(column.getColumnName());
   }

   private static boolean endsWithIgnoreCase(String name, String suffix) {
      return name != null && name.length() >= suffix.length()
         && name.regionMatches(true, name.length() - suffix.length(), suffix, 0, suffix.length());
   }

   /**
    * The value of a constant expression, or null when it is not constant. When lenient, a value
    * that cannot be computed (such as a number that does not parse) is null instead of an error.
    */
   public static SqlValue evaluateExpression(SqlExpression expression, boolean lenient) {
      return expression == null ? null : expression.evaluate(lenient);
   }

   /**
    * True when the expression holds no column, parameter or query. When not lenient, it must also
    * compute without error.
    */
   public static boolean isExpressionEvaluatable(SqlExpression expression, boolean lenient) {
      if (expression == null || !expression.isEvaluatable()) {
         return false;
      }
      if (lenient) {
         return true;
      }
      try {
         expression.evaluate();
         return true;
      } catch (RuntimeException e) {
         return false;
      }
   }

   /**
    * The placeholder table a statement without a FROM reads: #dummy for the engine's binder, DUMMY
    * for the statements it makes itself; ignoring case.
    */
   public static boolean isDummyTable(String tableName) {
      return "#dummy".equalsIgnoreCase(tableName) || "DUMMY".equalsIgnoreCase(tableName);
   }

   /**
    * isDummyTable under the name the function resolver asks with.
    */
   public static boolean isNoTable(String tableName) {
      return isDummyTable(tableName);
   }

   /**
    * The table-valued function that hands its text to the source as a query of the source's
    * own language: NATIVEQUERY('...'), name case ignored.
    */
   public static final String NATIVE_QUERY_FUNCTION = "NATIVEQUERY";

   public static boolean isNativeQueryTvf(SqlTable table) {
      return table != null && table.isFunctionValueTable()
            && NATIVE_QUERY_FUNCTION.equalsIgnoreCase(table.getTableValueFunction().getName());
   }

   /**
    * Every table the statement's FROM clause reads, joined tables and those inside parenthesised
    * joins included, in written order. A parenthesised join itself is not listed.
    */
   public static SqlCollection<SqlTable> getSourceTables(SqlStatement query) {
      SqlCollection<SqlTable> tables = new SqlCollection<SqlTable>();
      for (SqlTable table : query.fromTables()) {
         addSourceTables(table, tables);
      }
      return tables;
   }

   private static void addSourceTables(SqlTable table, SqlCollection<SqlTable> tables) {
      for (; table != null; table = table.hasJoin() ? table.getJoin().getTable() : null) {
         if (table.isNestedJoinTable()) {
            addSourceTables(table.getNestedJoin(), tables);
         } else {
            tables.add(table);
         }
      }
   }

   /**
    * The tables of the statement's FROM clause, the first and the joined ones in written order,
    * that the match accepts; a parenthesised join counts as one table.
    */
   public static SqlCollection<SqlTable> getTables(SqlStatement query, ITableMatch match) {
      SqlCollection<SqlTable> tables = new SqlCollection<SqlTable>();
      for (SqlTable table : query.fromTables()) {
         for (; table != null; table = table.hasJoin() ? table.getJoin().getTable() : null) {
            if (match == null || match.matches(table)) {
               tables.add(table);
            }
         }
      }
      return tables;
   }

   /**
    * Adds to the output each element of the source the comparer finds matching (0).
    */
   public static void fetchElement(SqlCollection<?> source, SqlCollection output, ISqlElementComparable comparer) {
      for (Object element : source) {
         if (comparer.compareTo((ISqlElement)element) == 0) {
            output.add(element);
         }
      }
   }

   /**
    * True for the name of an aggregate function (COUNT, SUM, MAX, ...), ignoring case.
    */
   public static boolean isKnownAggragation(String name) {
      return CalvoRio.SelectBinder.isAggregateFunction(name);
   }

   /**
    * True for a derived table built from a VALUES list.
    */
   public static boolean isValuesDerivedTable(SqlTable table) {
      return table != null && table.isFunctionValueTable() && "VALUES".equalsIgnoreCase(table.getTableValueFunction().getName());
   }

   /**
    * True for a table read from the source by its name: not a derived table, a parenthesised
    * join or a table-valued function.
    */
   public static boolean isSimpleTable(SqlTable table) {
      return table != null && table.isSourceTable() && !table.isFunctionValueTable() && table.getName() != null;
   }

   /**
    * The type name a CREATE TABLE writes for the java.sql.Types code (BOOLEAN as BIT, unknown
    * codes as VARCHAR); the same names as the real-database access uses for its DDL.
    */
   public static String getSqlType(int dataType) {
      return CalvoRio.AbstractRealDbAccess.getSqlTypeName(dataType);
   }
}
