/*
 * Column metadata that adds a table alias and a column alias to ColumnInfo. One constructor takes
 * a flat extra-info list; the other takes an ExtraInfo holder and packs the seven column booleans
 * into a flag byte with InfoUtilities.buildColumnFlags. The createFrom factories copy another
 * column's fields under a new ordinal or new names, or with the names upper-cased, and clone
 * copies every field, aliases included.
 */
package cdata.sql;

import java.util.List;

public class MetaInfo extends ColumnInfo {
  private final String tableAlias;
  private final String columnAlias;

  /**
   * Public form taking the flat extra-info list; the seven flags are passed to the superclass as
   * separate booleans.
   */
  public MetaInfo(int ordinal, String catalogName, String schemaName, String tableName,
      String tableAlias, String colName, String colAlias, int dataType, int binaryDataType,
      int columnSize, int precision, int scale,
      boolean isDbGuaranteed, boolean isOwnedByDB, boolean isHidden, boolean isNullable,
      boolean isReadOnly, boolean isKey, boolean isAutoIncrement, String description,
      String typeName, List<String> extraInfo) {
    super(ordinal, catalogName, schemaName, tableName, colName, dataType, binaryDataType,
        columnSize, precision, scale, isDbGuaranteed, isOwnedByDB, isHidden, isNullable, isReadOnly, isKey,
        isAutoIncrement, description, typeName, extraInfo);
    this.tableAlias = tableAlias;
    this.columnAlias = colAlias;
  }

  /**
   * Package-level form taking an ExtraInfo holder; the seven booleans are packed into one flag
   * byte first.
   */
  MetaInfo(int ordinal, String catalogName, String schemaName, String tableName, String tableAlias,
      String colName, String colAlias, int dataType, int binaryDataType, int columnSize,
      int precision, int scale, boolean isDbGuaranteed, boolean isOwnedByDB, boolean isHidden,
      boolean isNullable,
      boolean isReadOnly, boolean isKey, boolean isAutoIncrement, String description, String typeName,
      ExtraInfo extraInfo) {
    super(ordinal, catalogName, schemaName, tableName, null, colName, null, dataType, binaryDataType,
        columnSize, precision, scale,
        InfoUtilities.buildColumnFlags(isDbGuaranteed, isOwnedByDB, isHidden, isNullable, isReadOnly, isKey,
            isAutoIncrement),
        description, typeName, extraInfo);
    this.tableAlias = tableAlias;
    this.columnAlias = colAlias;
  }

  /**
   * Names and aliases come from the arguments and every other field from srci, so one column can
   * be re-exposed under another table or alias.
   */
  public static MetaInfo createFrom(int ordinal, String tableName, String tableAlias,
      String colName, String colAlias, ColumnInfo srci) {
    return new MetaInfo(ordinal, srci.getCatalogName(), srci.getSchemaName(), tableName, tableAlias,
        colName, colAlias, srci.getDataType(), srci.getBinaryDataType(),
        srci.getColumnSize(), srci.getPrecision(), srci.getScale(), srci.getIsDbGenerated(),
        srci.getIsOwnedByDB(),
        srci.getIsHidden(), srci.getIsNullable(), srci.getIsReadonly(), srci.getIsKey(),
        srci.getIsAutoIncrement(),
        srci.getDescription(), srci.getReference(), srci.getExtraInfoHolder());
  }

  /**
   * Copies every field of src, aliases included, and only swaps the ordinal.
   */
  public static MetaInfo createFrom(int ordinal, MetaInfo src) {
    return new MetaInfo(ordinal, src.getCatalogName(), src.getSchemaName(), src.getTableName(),
        src.getTableAlias(), src.getColumnName(), src.getColumnAlias(), src.getDataType(),
        src.getBinaryDataType(), src.getColumnSize(), src.getPrecision(), src.getScale(),
        src.getIsDbGenerated(), src.getIsOwnedByDB(), src.getIsHidden(),
        src.getIsNullable(), src.getIsReadonly(), src.getIsKey(),
        src.getIsAutoIncrement(), src.getDescription(),
        src.getReference(), src.getExtraInfoHolder());
  }

  public static MetaInfo createFrom(MetaInfo inf, int options) {
    if (inf == null)
      return null;
    // Option 0 means a plain copy through clone, with the ordinal kept.
    if (options == 0)
      return (MetaInfo) inf.clone();

    String catalogName = null, schemaName = null, tableName = null, tableAlias = null;
    String colName = null, colAlias = null;

    // bit 1: upper-case all names
    if ((options & 1) > 0) {
      catalogName = inf.getCatalogName();
      schemaName = inf.getSchemaName();
      tableName = inf.getTableName();
      tableAlias = inf.getTableAlias();
      colName = inf.getColumnName();
      colAlias = inf.getColumnAlias();

      // Null names stay null; table orders aliased o becomes ORDERS aliased O.
      if (catalogName != null)
        catalogName = catalogName.toUpperCase();
      if (schemaName != null)
        schemaName = schemaName.toUpperCase();
      if (tableName != null)
        tableName = tableName.toUpperCase();
      if (tableAlias != null)
        tableAlias = tableAlias.toUpperCase();
      if (colName != null)
        colName = colName.toUpperCase();
      if (colAlias != null)
        colAlias = colAlias.toUpperCase();
    }
    // The ordinal, type fields, description, reference and extra info are carried over from inf
    // unchanged.
    return new MetaInfo(inf.ordinal, catalogName, schemaName, tableName, tableAlias, colName, colAlias,
        inf.dataType, inf.binaryDataType, inf.columnSize, inf.precision,
        inf.scale, inf.getIsDbGenerated(), inf.getIsOwnedByDB(), inf.getIsHidden(), inf.getIsNullable(),
        inf.getIsReadonly(), inf.getIsKey(), inf.getIsAutoIncrement(), inf.description, inf.reference,
        inf.extraInfo);
  }

  @Override
  public String getTableAlias() {
    return tableAlias;
  }

  @Override
  public String getColumnAlias() {
    return columnAlias;
  }

  @Override
  public ColumnInfo clone() {
    return new MetaInfo(ordinal, catalogName, schemaName, tableName, tableAlias, columnName,
        columnAlias, dataType, binaryDataType, columnSize, precision, scale,
        getIsDbGenerated(), getIsOwnedByDB(), getIsHidden(), getIsNullable(),
        getIsReadonly(), getIsKey(), getIsAutoIncrement(), description, reference, getExtraInfoHolder());
  }
}
