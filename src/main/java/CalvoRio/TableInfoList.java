/*
 * Indexed collection of table metadata, keyed by table name. Lookups go by index or by name, and
 * the per-field getters read the catalog, schema, name, type, properties, hidden flag or extra
 * info of the table they find. Ordering and findTableIndex compare catalog, then schema, then
 * table name. The base-class hooks at the end delegate to the named methods above them, which
 * supply keys, info values, filtering and error messages.
 */
package CalvoRio;

import cdata.sql.ErrorSource;
import cdata.sql.TableInfo;

public class TableInfoList extends IndexedCollectionBase<TableInfo> {
  public TableInfoList(TableInfo[] source) {
    super(source);
  }

  public TableInfoList() {
    super(new TableInfo[0]);
  }

  public TableInfo getTableInfo(int tableIndex) throws EvaluationException {
    return get(tableIndex);
  }

  public TableInfo getTableInfo(String tableName) throws EvaluationException {
    // The lookup key is the table name, as getKey returns it.
    return getByKey(tableName);
  }

  public String getCatalogName2(int tableIndex) throws EvaluationException {
    return getTableInfo(tableIndex).getCatalogName();
  }

  public String getCatalogName3(String tableName) throws EvaluationException {
    return getTableInfo(tableName).getCatalogName();
  }

  public String getSchemaName2(int tableIndex) throws EvaluationException {
    return getTableInfo(tableIndex).getSchemaName();
  }

  public String getSchemaName3(String tableName) throws EvaluationException {
    return getTableInfo(tableName).getSchemaName();
  }

  public String getTableName2(int tableIndex) throws EvaluationException {
    return getTableInfo(tableIndex).getTableName();
  }

  public String getTableName3(String tableName) throws EvaluationException {
    return getTableInfo(tableName).getTableName();
  }

  public String getTableType2(int tableIndex) throws EvaluationException {
    return getTableInfo(tableIndex).getTableType();
  }

  public String getTableType3(String tableName) throws EvaluationException {
    return getTableInfo(tableName).getTableType();
  }

  public String getProperties2(int tableIndex) throws EvaluationException {
    return getTableInfo(tableIndex).getProperties();
  }

  public String getProperties3(String tableName) throws EvaluationException {
    return getTableInfo(tableName).getProperties();
  }

  public boolean isHidden(int tableIndex) throws EvaluationException {
    return getTableInfo(tableIndex).getIsHidden();
  }

  public boolean isHidden(String tableName) throws EvaluationException {
    return getTableInfo(tableName).getIsHidden();
  }

  public TableInfo[] getTableInfos() {
    return items.toArray(new TableInfo[items.size()]);
  }

  public int findTableIndex(String catalogName, String schemaName, String tableName) {
    int tableCount = this.size();
    // Only the three name parts are set on the pattern; they are the only fields compareTableInfos
    // reads.
    TableInfo pattern = new TableInfo(catalogName, schemaName, tableName,
        null, null, null, false, null);

    for (int i = 0; i < tableCount; i++) {
      try {
        // A lookup that throws is skipped. The first index that matches all three names is
        // returned, and -1 if none matches.
        if (compareTableInfos(pattern, getTableInfo(i)) == 0) {
          return i;
        }
      } catch (Exception exc) {
      }
    }

    return -1;
  }

  @Override
  public String getExtraInfo(int tableIndex, String key) throws EvaluationException {
    return getTableInfo(tableIndex).getExtraInfo(key);
  }

  @Override
  public String getExtraInfoValue(String tableName, String key) throws EvaluationException {
    return getTableInfo(tableName).getExtraInfo(key);
  }

  @Override
  public String[] getExtraInfoArray(int tableIndex, String columnName) throws EvaluationException {
    // Returns the extra info names of the table at tableIndex; columnName plays no part in the
    // lookup.
    return getTableInfo(tableIndex).listExtraInfoNames();
  }

  @Override
  public String[] getExtraInfoList(String columnName) throws EvaluationException {
    // The argument is used as a table name to find the table.
    return getTableInfo(columnName).listExtraInfoNames();
  }

  public int compareTableInfos(TableInfo a, TableInfo b) {
    // Null sorts before any non-null entry, and two nulls are equal. Otherwise catalog, then
    // schema, then table name decide, so two tables that differ only in schema are ordered by
    // schema.
    if (a != null) {
      if (b != null) {
        int result = compareStrings(a.getCatalogName(), b.getCatalogName());

        if (result != 0) {
          return result;
        }

        result = compareStrings(a.getSchemaName(), b.getSchemaName());

        if (result != 0) {
          return result;
        }

        result = compareStrings(a.getTableName(), b.getTableName());

        return result;
      } else {
        return 1;
      }
    } else {
      if (b != null) {
        return -1;
      } else {
        return 0;
      }
    }
  }

  protected String getTableKey(TableInfo t) {
    return t.getTableName();
  }

  protected String getInfoValue(TableInfo t, String infoName) {
    // Info names are matched ignoring case, and an unrecognised name falls back to the table name.
    // For example, "tabletype" gives the table type and "Foo" gives the table name.
    if (StringUtil2.equalsIgnoreCase("CatalogName", infoName)) {
      return t.getCatalogName();
    } else if (StringUtil2.equalsIgnoreCase("SchemaName", infoName)) {
      return t.getSchemaName();
    } else if (StringUtil2.equalsIgnoreCase("TableName", infoName)) {
      return t.getTableName();
    } else if (StringUtil2.equalsIgnoreCase("InternalTableName", infoName)) {
      return t.getExtraInfo("InternalTableName");
    } else if (StringUtil2.equalsIgnoreCase("TableType", infoName)) {
      return t.getTableType();
    } else {
      return t.getTableName();
    }
  }

  protected boolean matchesFilter(TableInfo t, int comparisonType, String compareValue, String infoName) {
    // This comparison type filters on visibility alone: compareValue and infoName are ignored, and
    // only tables that are not hidden match.
    if (comparisonType == OPTION_1001) {
      return !t.getIsHidden();
    }

    // This test is exact and case-sensitive, unlike getInfoValue. A table matches by name if
    // either its non-empty InternalTableName or its TableName satisfies the comparison.
    if ((infoName != null) && infoName.equals("TableName")) {
      String internalName = t.getExtraInfo("InternalTableName");
      if ((internalName != null) && (internalName.length() > 0)) {
        if (super.matches(t, comparisonType, compareValue, "InternalTableName")) {
          return true;
        }
      }
    }
    return super.matches(t, comparisonType, compareValue, infoName);
  }

  @Override
  protected void throwIndexOutOfRange(int tableIndex) throws EvaluationException {
    throw ErrorFactory.create(ErrorSource.CORE, "Invalid table index [{0}].", tableIndex);
  }

  @Override
  protected void throwKeyNotFound(String tableName) throws EvaluationException {
    throw ErrorFactory.create(ErrorSource.CORE, "Invalid table name '{0}'", tableName);
  }

  // <editor-fold defaultstate="collapsed" desc="IndexedCollectionBase Method Implementations">
  @Override
  protected boolean matches(TableInfo t, int comparisonType, String compareValue, String infoName) {
    // The base collection calls these hooks, and each one delegates to its named method above, so
    // changes belong there.
    return matchesFilter(t, comparisonType, compareValue, infoName);
  }

  @Override
  protected String getValue(TableInfo t, String infoName) {
    return getInfoValue(t, infoName);
  }

  @Override
  protected String getKey(TableInfo t) {
    return getTableKey(t);
  }

  @Override
  public int compare(TableInfo a, TableInfo b) {
    return compareTableInfos(a, b);
  }
  // </editor-fold>
}
