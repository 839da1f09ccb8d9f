package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.ComparisonType;
import cdata.sql.DbOptions;
import cdata.sql.IDataAccess;
import cdata.sql.QueryParameter;
import cdata.sql.QueryParameterCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlCondition;
import cdata.sql.SqlConditionNode;
import cdata.sql.SqlCriteria;
import cdata.sql.SqlExpression;
import cdata.sql.SqlExpressionList;
import cdata.sql.SqlLogicalOperator;
import cdata.sql.SqlQueryStatement;
import cdata.sql.SqlValue;
import cdata.sql.SqlValueExpression;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * The base of the driver's sys_* tables: a table answered from the connection's metadata. A
 * table fixes its columns in initialize (or initColumns), reads the values its WHERE clause
 * gives to its columns as criteria for the metadata calls, and gives its rows as string values
 * in column order, followed by the extra columns: those the table adds itself (tagged with
 * extraColumnSource) and those the connection's customization option of the table adds.
 */
public abstract class SystemTable {
  /** The source of the extra columns a table adds itself. */
  protected static final String extraColumnSource = "SystemTable";
  /** The source of the extra columns the connection's customization adds. */
  protected static final String customColumnSource = "Customization";

  private final String name;
  protected ColumnInfo[] columns;
  protected ColumnInfo[] columnDefinitions;

  public SystemTable(String name) {
    this.name = name;
  }

  public String getName() {
    return this.name;
  }

  /**
   * Fixes the columns: a table sets them and then calls the base, which calls initColumns.
   */
  public void initialize() throws Exception {
    initColumns();
  }

  /**
   * The columns set under either name are the table's columns.
   */
  public void initColumns() throws Exception {
    if (this.columns == null) {
      this.columns = this.columnDefinitions;
    }
    this.columnDefinitions = this.columns;
  }

  /**
   * The option of the connection that adds custom columns to this table; null for none.
   */
  protected DbOptions getCustomizationOption() {
    return null;
  }

  /**
   * The rows the statement's criteria select, in the order of getColumns.
   */
  public abstract List<? extends ResultRow> getRows(IDataAccess access, QueryContext context,
      SqlQueryStatement statement, QueryParameterCollection parameters) throws Exception;

  /**
   * The table's columns followed by the connection's custom columns.
   */
  public ColumnInfo[] getColumns(IDataAccess access) throws Exception {
    return mergeColumns(this.columns, getCustomColumns(access));
  }

  // ---- Columns ----

  protected ColumnInfo createColumn(int ordinal, String name, int size) {
    return column(ordinal, name, Types.VARCHAR, size, true);
  }

  protected ColumnInfo createStringColumn(int ordinal, String name, int size) {
    return createColumn(ordinal, name, size);
  }

  protected ColumnInfo stringColumn(int ordinal, String name, int size) {
    return createColumn(ordinal, name, size);
  }

  protected ColumnInfo createBooleanColumn(int ordinal, String name) {
    return column(ordinal, name, Types.BOOLEAN, 1, true);
  }

  protected ColumnInfo boolColumn(int ordinal, String name) {
    return createBooleanColumn(ordinal, name);
  }

  protected ColumnInfo intColumn(int ordinal, String name) {
    return column(ordinal, name, Types.INTEGER, 10, true);
  }

  /**
   * A column the caller also gives as a criterion (so it is not read-only): Boolean, or text.
   */
  protected ColumnInfo inputColumn(int ordinal, String name, boolean isBoolean) {
    return isBoolean ? column(ordinal, name, Types.BOOLEAN, 1, false)
        : column(ordinal, name, Types.VARCHAR, 255, false);
  }

  private ColumnInfo column(int ordinal, String name, int type, int size, boolean readOnly) {
    return new ColumnInfo(ordinal, null, null, this.name, name, type, size, size, 0, false, false, false, true,
        readOnly, false, false, null, null, null);
  }

  /**
   * The position of each column by name.
   */
  protected HashMap buildColumnIndex(ColumnInfo[] columns) {
    HashMap index = new HashMap();
    for (int i = 0; i < columns.length; i++) {
      index.put(columns[i].getColumnName(), i);
    }
    return index;
  }

  protected HashMap buildColumnMap(ColumnInfo[] columns) {
    return buildColumnIndex(columns);
  }

  /**
   * The columns followed by one column for each extra column (none for null).
   */
  protected ColumnInfo[] appendExtraColumns(ColumnInfo[] columns, ExtraColumn[] extraColumns) {
    if (extraColumns == null || extraColumns.length == 0) {
      return columns;
    }
    ColumnInfo[] result = Arrays.copyOf(columns, columns.length + extraColumns.length);
    for (int i = 0; i < extraColumns.length; i++) {
      result[columns.length + i] = extraColumns[i].toColumn(columns.length + i);
    }
    return result;
  }

  protected ColumnInfo[] mergeColumns(ColumnInfo[] columns, ExtraColumn[] extraColumns) {
    return appendExtraColumns(columns, extraColumns);
  }

  protected ColumnInfo[] resolveColumns(ColumnInfo[] columns, ExtraColumn[] extraColumns) {
    return appendExtraColumns(columns, extraColumns);
  }

  /**
   * The custom columns the connection gives this table under its customization option.
   */
  protected CustomColumn[] getCustomColumns(IDataAccess access) {
    DbOptions option = getCustomizationOption();
    Object value = option == null ? null
        : ((PropertySource) ((ProviderDataAccess) access).getConnection()).getDbOption(option);
    if (!(value instanceof CustomColumn[])) {
      return new CustomColumn[0];
    }
    for (CustomColumn column : (CustomColumn[]) value) {
      column.setSource(customColumnSource);
    }
    return (CustomColumn[]) value;
  }

  protected ExtraColumn[] getExtraColumns(IDataAccess access) {
    return getCustomColumns(access);
  }

  /**
   * The extra columns shown: all of them with includeExtraInfo, else only those the table adds
   * itself.
   */
  protected ExtraColumn[] selectExtraColumns(ExtraColumn[] extraColumns, boolean includeExtraInfo) {
    List<ExtraColumn> kept = new ArrayList<>();
    for (ExtraColumn column : extraColumns) {
      if (includeExtraInfo || extraColumnSource.equals(column.getSource())) {
        kept.add(column);
      }
    }
    return kept.toArray(new ExtraColumn[0]);
  }

  /**
   * Writes the item's value of each extra column into the last slots of the row.
   */
  protected void fillExtraValues(ExtraColumn[] extraColumns, Vector values, Object item) {
    int first = values.size() - extraColumns.length;
    for (int i = 0; i < extraColumns.length; i++) {
      values.set(first + i, extraColumns[i].getValue(item));
    }
  }

  protected void fillCustomValues(ExtraColumn[] extraColumns, Vector values, Object item) {
    fillExtraValues(extraColumns, values, item);
  }

  // ---- Criteria ----

  /**
   * The single value the WHERE clause gives the column (by = or a one-value IN); null when it
   * gives none or several.
   */
  protected String getCriteriaValue(SqlQueryStatement statement, String column,
      QueryParameterCollection parameters) throws Exception {
    String[] values = getCriteriaValues(statement, column, parameters);
    return values.length == 1 ? values[0] : null;
  }

  protected String getFilterValue(SqlQueryStatement statement, String column,
      QueryParameterCollection parameters) throws Exception {
    return getCriteriaValue(statement, column, parameters);
  }

  /**
   * The values the WHERE clause allows for the column: from = and IN under AND, and from OR
   * when both sides give values. When it gives none, the one value null (any).
   */
  protected String[] getCriteriaValues(SqlQueryStatement statement, String column,
      QueryParameterCollection parameters) throws Exception {
    Set<String> values = statement == null ? null : valuesOf(statement.getCriteria(), column, parameters);
    return values == null ? new String[]{null} : values.toArray(new String[0]);
  }

  private static Set<String> valuesOf(SqlConditionNode node, String column, QueryParameterCollection parameters)
      throws Exception {
    if (node instanceof SqlCondition) {
      SqlCondition condition = (SqlCondition) node;
      Set<String> left = valuesOf(condition.getLeft() instanceof SqlConditionNode
          ? (SqlConditionNode) condition.getLeft() : null, column, parameters);
      Set<String> right = valuesOf(condition.getRight() instanceof SqlConditionNode
          ? (SqlConditionNode) condition.getRight() : null, column, parameters);
      if (condition.getLogicOp() == SqlLogicalOperator.Or) {
        if (left == null || right == null) {
          return null;
        }
        left.addAll(right);
        return left;
      }
      if (left == null) {
        return right;
      }
      if (right != null) {
        left.retainAll(right);
      }
      return left;
    }
    if (!(node instanceof SqlCriteria)) {
      return null;
    }
    SqlCriteria criteria = (SqlCriteria) node;
    SqlExpression left = criteria.getLeft();
    SqlExpression right = criteria.getRight();
    if (criteria.getOperator() == ComparisonType.EQUAL && !isColumn(left, column)) {
      left = criteria.getRight();
      right = criteria.getLeft();
    }
    if (!isColumn(left, column)) {
      return null;
    }
    SqlExpression[] items;
    if (criteria.getOperator() == ComparisonType.EQUAL) {
      items = new SqlExpression[]{right};
    } else if (criteria.getOperator() == ComparisonType.IN && right instanceof SqlExpressionList) {
      items = ((SqlExpressionList) right).getExprList();
    } else {
      return null;
    }
    Set<String> values = new LinkedHashSet<>();
    for (SqlExpression item : items) {
      if (!(item instanceof SqlValueExpression)) {
        return null;
      }
      values.add(valueOf((SqlValueExpression) item, parameters));
    }
    return values;
  }

  private static boolean isColumn(SqlExpression expression, String column) {
    return expression instanceof SqlColumn && column.equalsIgnoreCase(((SqlColumn) expression).getColumnName());
  }

  /**
   * A literal's text, or a parameter's value given by name (without its @ or : prefix).
   */
  private static String valueOf(SqlValueExpression expression, QueryParameterCollection parameters) {
    Object value;
    if (expression.isParameter()) {
      value = expression.getParameterValue();
      String name = expression.getParameterName() == null ? "" : expression.getParameterName().replaceFirst("^[@:]", "");
      if (parameters != null) {
        for (QueryParameter parameter : parameters) {
          if (parameter.getName() != null && name.equalsIgnoreCase(parameter.getName().replaceFirst("^[@:]", ""))) {
            value = parameter.getOriginalValue();
          }
        }
      }
      return value == null ? null : value.toString();
    }
    SqlValue literal = expression.evaluate();
    return literal == null || literal.isNull() ? null : literal.getValueAsString(null);
  }

  /**
   * Every (catalog, schema, table) triple of the given values.
   */
  protected List<String[]> combineNames(String[] catalogs, String[] schemas, String[] tables) {
    List<String[]> names = new ArrayList<>();
    for (String catalog : catalogs) {
      for (String schema : schemas) {
        for (String table : tables) {
          names.add(new String[]{catalog, schema, table});
        }
      }
    }
    return names;
  }

  // ---- Errors and values ----

  /**
   * A failed metadata call fails the query only under strict evaluation; otherwise the table
   * gives what it can.
   */
  protected boolean shouldRethrow(IDataAccess access, QueryContext context, Exception e) {
    return context != null && context.isStrictEvaluation();
  }

  protected boolean shouldThrow(IDataAccess access, QueryContext context, Exception e) {
    return shouldRethrow(access, context, e);
  }

  protected static String valueOrDefault(String value, String defaultValue) {
    return value == null ? defaultValue : value;
  }

  /**
   * The ODBC SQL type code of a java.sql.Types code; the codes both share are kept.
   */
  protected int toOdbcTypeCode(int type) {
    switch (type) {
      case Types.BOOLEAN:
        return Types.BIT;
      case Types.NCHAR:
        return -8;
      case Types.LONGNVARCHAR:
      case Types.NCLOB:
      case Types.SQLXML:
        return -10;
      case Types.CLOB:
        return Types.LONGVARCHAR;
      case Types.BLOB:
        return Types.LONGVARBINARY;
      case Types.TIME_WITH_TIMEZONE:
        return Types.TIME;
      case Types.TIMESTAMP_WITH_TIMEZONE:
        return Types.TIMESTAMP;
      default:
        return type;
    }
  }
}
