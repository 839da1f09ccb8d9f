/*
 * Serves the sys_tablecolumns metadata table, producing one row of string values per column of
 * every table that matches the catalog, schema and table criteria. initColumns fixes the 24 base
 * columns by their index constants. getRows asks the driver connection for the columns of each
 * catalog/schema/table triple, filters them by the pseudo-column and key criteria, and fills one
 * Vector per column at those same indexes, with any extra columns appended after them. getColumns
 * and getRows both build the extra-column list through addTimeCheckColumns and selectExtraColumns
 * and append it to the base columns with appendExtraColumns.
 */
package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.DbOptions;
import cdata.sql.IDataAccess;
import cdata.sql.QueryParameterCollection;
import cdata.sql.SqlQueryStatement;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

class SysTableColumns extends SystemTable {
  /**
   * Each index is both the slot in the columns array and the position in every row Vector that
   * getRows builds, so renumbering one constant moves that column in both places. Indexes 0 to 23
   * fill the 24 base slots, and extra columns occupy the slots from 24 on.
   */
  public static final int CATALOG_NAME_INDEX = 0;
  public static final int SCHEMA_NAME_INDEX = 1;
  public static final int TABLE_NAME_INDEX = 2;
  public static final int COLUMN_NAME_INDEX = 3;
  public static final int DATA_TYPE_INDEX = 4;
  public static final int DATA_TYPE_NAME_INDEX = 5;
  public static final int LENGTH_INDEX = 6;
  public static final int DISPLAY_SIZE_INDEX = 7;
  public static final int NUMERIC_SCALE_INDEX = 8;
  public static final int IS_NULLABLE_INDEX = 9;
  public static final int DESCRIPTION_INDEX = 10;
  public static final int ORDINAL_INDEX = 11;
  public static final int IS_AUTO_INCREMENT_INDEX = 12;
  public static final int IS_GENERATED_COLUMN_INDEX = 13;
  public static final int IS_READ_ONLY_INDEX = 14;
  public static final int IS_KEY_INDEX = 15;
  public static final int NUMERIC_PRECISION_INDEX = 16;
  public static final int IS_HIDDEN_INDEX = 17;
  public static final int IS_ARRAY_INDEX = 18;
  public static final int IS_PSEUDO_COLUMN_INDEX = 19;
  public static final int COLUMN_DEFAULT_INDEX = 20;
  public static final int IS_STANDARD_COLUMN_INDEX = 21;
  public static final int IS_ODBC_TYPE_CODE_INDEX = 22;
  public static final int COLUMN_CAPABILITIES_INDEX = 23;

  public SysTableColumns() throws Exception {
    super("sys_tablecolumns");
  }

  @Override
  public void initColumns() throws Exception {
    // The array holds exactly the 24 base columns, each slot filled through its index constant,
    // and super.initColumns runs only after every slot is set.
    columns = new ColumnInfo[24];
    columns[CATALOG_NAME_INDEX] = stringColumn(CATALOG_NAME_INDEX, "CatalogName", 255);
    columns[SCHEMA_NAME_INDEX] = stringColumn(SCHEMA_NAME_INDEX, "SchemaName", 255);
    columns[TABLE_NAME_INDEX] = stringColumn(TABLE_NAME_INDEX, "TableName", 512);
    columns[COLUMN_NAME_INDEX] = stringColumn(COLUMN_NAME_INDEX, "ColumnName", 512);
    columns[DATA_TYPE_INDEX] = intColumn(DATA_TYPE_INDEX, "DataType");
    columns[DATA_TYPE_NAME_INDEX] = stringColumn(DATA_TYPE_NAME_INDEX, "DataTypeName", 32);
    columns[LENGTH_INDEX] = intColumn(LENGTH_INDEX, "Length");
    columns[DISPLAY_SIZE_INDEX] = intColumn(DISPLAY_SIZE_INDEX, "DisplaySize");
    columns[NUMERIC_SCALE_INDEX] = intColumn(NUMERIC_SCALE_INDEX, "NumericScale");
    columns[IS_NULLABLE_INDEX] = boolColumn(IS_NULLABLE_INDEX, "IsNullable");
    columns[DESCRIPTION_INDEX] = stringColumn(DESCRIPTION_INDEX, "Description", 1024);
    columns[ORDINAL_INDEX] = intColumn(ORDINAL_INDEX, "Ordinal");
    columns[IS_AUTO_INCREMENT_INDEX] = boolColumn(IS_AUTO_INCREMENT_INDEX, "IsAutoIncrement");
    columns[IS_GENERATED_COLUMN_INDEX] = boolColumn(IS_GENERATED_COLUMN_INDEX,
        "IsGeneratedColumn");
    columns[IS_READ_ONLY_INDEX] = boolColumn(IS_READ_ONLY_INDEX, "IsReadOnly");
    columns[IS_KEY_INDEX] = boolColumn(IS_KEY_INDEX, "IsKey");
    columns[NUMERIC_PRECISION_INDEX] = intColumn(NUMERIC_PRECISION_INDEX, "NumericPrecision");
    columns[IS_HIDDEN_INDEX] = boolColumn(IS_HIDDEN_INDEX, "IsHidden");
    columns[IS_ARRAY_INDEX] = boolColumn(IS_ARRAY_INDEX, "IsArray");
    // IsPseudoColumn and IsOdbcTypeCode are built with inputColumn, and getRows reads both back as
    // criteria. A true IsPseudoColumn limits rows to pseudo columns, and a true IsOdbcTypeCode
    // passes DataType through toOdbcTypeCode.
    columns[IS_PSEUDO_COLUMN_INDEX] = inputColumn(IS_PSEUDO_COLUMN_INDEX, "IsPseudoColumn",
        true);
    columns[COLUMN_DEFAULT_INDEX] = stringColumn(COLUMN_DEFAULT_INDEX, "ColumnDefault", 1024);
    columns[IS_STANDARD_COLUMN_INDEX] = boolColumn(IS_STANDARD_COLUMN_INDEX,
        "IsStandardColumn");
    columns[IS_ODBC_TYPE_CODE_INDEX] = inputColumn(
        IS_ODBC_TYPE_CODE_INDEX, "IsOdbcTypeCode", true);
    columns[COLUMN_CAPABILITIES_INDEX] = intColumn(
        COLUMN_CAPABILITIES_INDEX, "ColumnCapabilities");
    super.initColumns();
  }

  @Override
  protected DbOptions getCustomizationOption() {
    return DbOptions.CustomizedSysTableColumns;
  }

  @Override
  public List<IResultRow> getRows(IDataAccess access, QueryContext context,
                                SqlQueryStatement statement, QueryParameterCollection parameters)
      throws Exception {
    // The access object must be a DriverDataAccess whose connection is a DriverConnection; any
    // other type fails here with a ClassCastException.
    DriverConnection connection = (DriverConnection) ((DriverDataAccess) access).getConnection();
    boolean supportsNegativePrecisionScale = connection.getOption(
        DbOptions.SupportsNegativePrecisionScale, false);
    boolean reportTimeCheckColumn = connection.getOption(
        DbOptions.ReportTimeCheckColumn, false);
    // When the connection requires single-valued criteria for Columns, catalog, schema and table
    // are each reduced to a one-element array holding getCriteriaValue's result; otherwise every
    // value supplied for the criterion is kept.
    boolean singleValueCriteria = MetadataCriteria.requiresSingleValue((BaseConnection) connection, "Columns");
    String[] catalogs;
    if (singleValueCriteria) {
      catalogs = new String[]{getCriteriaValue(statement, "CatalogName", parameters)};
    } else {
      catalogs = getCriteriaValues(statement, "CatalogName", parameters);
    }

    String[] schemas;
    if (singleValueCriteria) {
      schemas = new String[]{getCriteriaValue(statement, "SchemaName", parameters)};
    } else {
      schemas = getCriteriaValues(statement, "SchemaName", parameters);
    }

    String[] tables;
    if (singleValueCriteria) {
      tables = new String[]{getCriteriaValue(statement, "TableName", parameters)};
    } else {
      tables = getCriteriaValues(statement, "TableName", parameters);
    }

    // Unlike the table criteria, ColumnName is always a single value and is passed unchanged to
    // every getColumns call; the three flag criteria are parsed with false as the fallback.
    String columnName = getCriteriaValue(statement, "ColumnName", parameters);
    boolean pseudoColumnsOnly = StringUtil.toBoolean(getCriteriaValue(statement, "IsPseudoColumn", parameters), false);
    boolean keysOnly = StringUtil.toBoolean(getCriteriaValue(statement, "IsKey", parameters), false);
    boolean odbcTypeCodes = StringUtil.toBoolean(getCriteriaValue(statement, "IsOdbcTypeCode", parameters), false);
    // Hidden columns are excluded at the source, while keys, descriptions, defaults and extra info
    // are requested because later steps read them from each ColumnInfo.
    ColumnQueryOptions options = new ColumnQueryOptions();
    options.includeKeys = true;
    options.includeHiddenColumns = false;
    options.includeExtraInfo = true;
    options.includeDescriptions = true;
    options.includeDefaults = true;
    if (connection.getBooleanProperty("ShowAPICallColumn", false)) {
      options.showApiCallColumn = true;
    }

    // NaturalColumnOrdinal defaults to true; when it is false, ordinals are renumbered per table
    // further down instead of taken from the driver.
    boolean naturalOrdinal = connection.getBooleanProperty("NaturalColumnOrdinal", true);
    ColumnList columnList = new ColumnList();
    // combineNames yields String[] entries read as catalog, schema and table at indexes 0, 1 and
    // 2.
    List tableNames = this.combineNames(catalogs, schemas, tables);

    for (int index = 0; index < tableNames.size(); ++index) {
      String[] names = (String[]) tableNames.get(index);

      try {
        columnList.addAll(connection.getColumns(names[0], names[1], names[2], columnName, options));
      } catch (Exception e) {
        // A failure is rethrown when shouldRethrow says so. An object-not-found failure ends the
        // whole call with an empty list, discarding columns already gathered from earlier triples.
        // Any other failure is swallowed, and the loop moves on to the next triple.
        if (this.shouldRethrow(access, context, e)) {
          throw e;
        }

        if (ErrorUtil.isObjectNotFound(e)) {
          return new ArrayList();
        }
      }
    }

    // When no columns were gathered, an empty list is returned before any extra-column work is
    // done.
    if (columnList.size() == 0) {
      return new ArrayList();
    } else {
      PseudoColumns pseudoColumns = connection.getPseudoColumns();
      Hashtable ordinals = null;
      if (!naturalOrdinal) {
        ordinals = new Hashtable();
      }

      ArrayList rows = new ArrayList();
      // Extra columns come from getExtraColumns, gain the two time-check columns when
      // ReportTimeCheckColumn is true, and then pass through selectExtraColumns with the
      // IncludeExtraInfo property. resultColumns is the 24 base columns followed by these, and
      // columnIndex is built once from that combined list for every row.
      ExtraColumn[] extraColumns = this.selectExtraColumns(
          this.addTimeCheckColumns(getExtraColumns(access), reportTimeCheckColumn), connection.getBooleanProperty("IncludeExtraInfo", false));
      ColumnInfo[] resultColumns = this.appendExtraColumns(columns, extraColumns);
      HashMap columnIndex = this.buildColumnIndex(resultColumns);
      DisplaySizeCalculator displaySizes = connection.getDisplaySizeCalculator();
      int index = 0;

      while (true) {
        if (index >= columnList.size()) {
          return rows;
        }

        ColumnInfo info = columnList.get(index);
        String tableName = info.getTableName();
        String name = info.getColumnName();
        boolean isPseudoColumn = StringUtil.toBoolean(
            info.getExtraInfo("IsPseudoColumn"), false);
        // The conditional binds looser than ||. With the pseudo-column criterion set, only pseudo
        // columns pass; otherwise ordinary columns pass, and a pseudo column passes only when
        // pseudoColumns includes it for that table.
        if (pseudoColumnsOnly ? isPseudoColumn : !isPseudoColumn || pseudoColumns.isIncluded(tableName, name)) {
          // For the keys-only filter and the display-size call, a column counts as key-like when
          // it is a key or has a non-empty reference, but the IsKey value in the row still reports
          // only getIsKey.
          boolean keyOrReference = info.getIsKey();
          if (!keyOrReference) {
            keyOrReference = !StringUtil.isNullOrEmpty(info.getReference());
          }

          if (!keysOnly || keyOrReference) {
            int dataType = info.getDataType();
            String typeName = DataTypeNames.getTypeName(info, connection.getTypeNameOptions());
            int columnSize = info.getColumnSize();
            int scale = info.getScale();
            boolean isArray = StringUtil.toBoolean(
                info.getExtraInfo("IsArray"), false);
            String defaultValue = info.getExtraInfo("DefaultValue");
            // setSize fills the Vector with nulls up to the result width so that set by index
            // works; any slot not set below stays null.
            Vector values = new Vector(resultColumns.length);
            values.setSize(resultColumns.length);
            values.set(CATALOG_NAME_INDEX, info.getCatalogName());
            values.set(SCHEMA_NAME_INDEX, info.getSchemaName());
            values.set(TABLE_NAME_INDEX, tableName);
            values.set(COLUMN_NAME_INDEX, name);
            values.set(DATA_TYPE_INDEX, intToString(odbcTypeCodes ? this.toOdbcTypeCode(dataType) : dataType));
            values.set(DATA_TYPE_NAME_INDEX, typeName);
            // A column size of -1 or less leaves Length and DisplaySize null. Otherwise the
            // calculator derives the display size from type, size, scale, type name and the
            // key-like flag.
            if (columnSize > -1) {
              values.set(LENGTH_INDEX, intToString(columnSize));
              values.set(DISPLAY_SIZE_INDEX,
                  intToString(displaySizes.getDisplaySize(dataType, columnSize, scale, typeName, keyOrReference)));
            }

            // Scale is written when it is zero or more, or for any value when
            // SupportsNegativePrecisionScale is on, so a scale of -2 appears as "-2" only with
            // that option. Precision further down follows the same rule.
            if (scale > -1 || supportsNegativePrecisionScale) {
              values.set(NUMERIC_SCALE_INDEX, intToString(scale));
            }

            values.set(IS_NULLABLE_INDEX, info.getIsNullable() ? "true" : "false");
            values.set(DESCRIPTION_INDEX, info.getDescription());
            int initialOrdinal = 0;
            int ordinal;
            if (naturalOrdinal) {
              ordinal = info.getOrdinal();
            } else {
              // Ordinals are counted per qualified table name
              String tableKey = QualifiedName.build(
                  info.getCatalogName(), info.getSchemaName(), info.getTableName());
              // The first column seen for a table gets 0 and each later one gets the stored value
              // plus one. For example, table A with three columns yields 0, 1 and 2 even if
              // columns of table B arrive between them. Columns filtered out above do not consume
              // a number.
              if (ordinals.containsKey(tableKey)) {
                ordinal = ((Integer) ordinals.get(tableKey)) + 1;
              } else {
                ordinal = 0;
              }

              ordinals.put(tableKey, ordinal);
            }

            values.set(ORDINAL_INDEX, intToString(ordinal));
            values.set(IS_AUTO_INCREMENT_INDEX, info.getIsAutoIncrement() ? "true" : "false");
            values.set(IS_GENERATED_COLUMN_INDEX, info.getIsDbGenerated() ? "true" : "false");
            values.set(IS_READ_ONLY_INDEX, info.getIsReadonly() ? "true" : "false");
            values.set(IS_KEY_INDEX, info.getIsKey() ? "true" : "false");
            if (info.getPrecision() > -1 || supportsNegativePrecisionScale) {
              values.set(NUMERIC_PRECISION_INDEX, intToString(info.getPrecision()));
            }

            values.set(IS_HIDDEN_INDEX, info.getIsHidden() ? "true" : "false");
            values.set(IS_ARRAY_INDEX, isArray ? "true" : "false");
            values.set(IS_PSEUDO_COLUMN_INDEX, isPseudoColumn ? "true" : "false");
            if (defaultValue != null) {
              values.set(COLUMN_DEFAULT_INDEX, defaultValue);
            }

            // IsStandardColumn comes from the column's extra info. When that is null or empty, the
            // AssumeColumnsAreStandard option supplies "true" or "false", but only if it holds a
            // Boolean.
            String isStandardColumn = this.valueOrDefault(info.getExtraInfo("IsStandardColumn"),
                null);
            if (StringUtil.isNullOrEmpty(isStandardColumn)) {
              Object assumeStandard = connection.getOptionValue(
                  DbOptions.AssumeColumnsAreStandard);
              if (assumeStandard instanceof Boolean) {
                isStandardColumn = (Boolean) assumeStandard ? "true" : "false";
              }
            }

            values.set(IS_STANDARD_COLUMN_INDEX, isStandardColumn);
            String capabilitiesInfo = info.getExtraInfo("ColumnCapabilities");
            // Capability bits: 1 = required, 2 = insertable, 4 = updateable
            int capabilities = 0;
            // An explicit ColumnCapabilities value wins, parsed with 0 as the fallback, and a
            // read-only column gets 0. Otherwise the bits are OR-ed together; for example,
            // insertable and updateable but not required gives 2 | 4 = 6.
            if (!StringUtil.isNullOrEmpty(capabilitiesInfo)) {
              capabilities = StringUtil.toInt(capabilitiesInfo, 0);
            } else if (info.getIsReadonly()) {
              capabilities = 0;
            } else {
              if (StringUtil.toBoolean(info.getExtraInfo("IsInsertable"), false)) {
                capabilities |= 2;
              }

              if (StringUtil.toBoolean(info.getExtraInfo("IsUpdateable"), false)) {
                capabilities |= 4;
              }

              // A non-empty IsRequired decides the required bit on its own; the lowercase required
              // key is consulted only when IsRequired is null or empty.
              if (StringUtil.isNullOrEmpty(info.getExtraInfo("IsRequired"))) {
                if (StringUtil.toBoolean(info.getExtraInfo("required"), false)) {
                  capabilities |= 1;
                }
              } else if (StringUtil.toBoolean(info.getExtraInfo("IsRequired"), false)) {
                capabilities |= 1;
              }
            }

            values.set(COLUMN_CAPABILITIES_INDEX, capabilities + "");
            // fillExtraValues writes the extra columns into the slots after the 24 base ones.
            this.fillExtraValues(extraColumns, values, info);
            // Every row shares the same columnIndex map, built once before the loop.
            RowValues rowValues = new RowValues(false, columnIndex, values, null);
            RowData rowData = new RowData("", rowValues);
            ResultRow row = new ResultRow(rowData, true);
            rows.add(row);
          }
        }

        ++index;
      }
    }
  }

  @Override
  public ColumnInfo[] getColumns(IDataAccess access) throws Exception {
    // Builds the same base-plus-extra layout as getRows, reading the value of
    // ReportTimeCheckColumn the same way.
    DriverConnection connection = (DriverConnection) ((DriverDataAccess) access).getConnection();
    boolean reportTimeCheckColumn = connection.getOption(
        DbOptions.ReportTimeCheckColumn, false);
    ExtraColumn[] extraColumns = this.selectExtraColumns(
        this.addTimeCheckColumns(getExtraColumns(access), reportTimeCheckColumn), connection.getBooleanProperty("IncludeExtraInfo", false));
    return this.appendExtraColumns(columns, extraColumns);
  }

  /**
   * Returns the input array untouched when disabled. Otherwise it returns a new array with
   * IsTimeCheckColumn and CanOrderTimeCheckColumn appended, built from the same arguments apart
   * from their names and tagged with extraColumnSource.
   */
  private ExtraColumn[] addTimeCheckColumns(ExtraColumn[] extraColumns, boolean enabled) {
    if (!enabled) {
      return extraColumns;
    } else {
      ArrayList list = new ArrayList();
      list.addAll(Arrays.asList(extraColumns));
      ExtraColumn timeCheckColumn = new ExtraColumn(
          "IsTimeCheckColumn", "isTimeCheckColumn", "false", Types.BOOLEAN);
      timeCheckColumn.setSource(extraColumnSource);
      list.add(timeCheckColumn);
      ExtraColumn orderTimeCheckColumn = new ExtraColumn(
          "CanOrderTimeCheckColumn", "canOrderTimeCheckColumn", "false", Types.BOOLEAN);
      orderTimeCheckColumn.setSource(extraColumnSource);
      list.add(orderTimeCheckColumn);
      return (ExtraColumn[]) list.toArray(new ExtraColumn[0]);
    }
  }

  private static String intToString(int value) {
    return String.valueOf(value);
  }
}
