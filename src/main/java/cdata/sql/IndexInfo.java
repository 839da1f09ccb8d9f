/*
 * Holds one index column as immutable values read back through getters, and answers extra-info
 * lookups by delegating to an ExtraInfo object. The public constructor builds that object from a
 * string list through ExtraInfo.fromList. createFrom instead hands the ExtraInfo of an existing
 * instance straight to the private constructor, so both instances hold one and the same ExtraInfo
 * reference.
 */
package cdata.sql;

import java.util.List;

/**
 * One column of an index. type is the JDBC index type and sortOrder the ASC_OR_DESC text.
 */
public class IndexInfo implements IExtraInfo {
   private final String catalogName;
   private final String schemaName;
   private final String tableName;
   private final String indexName;
   private final String columnName;
   private final boolean isUnique;
   private final boolean isPrimary;
   private final int type;
   private final String sortOrder;
   private final int ordinal;
   private final ExtraInfo extraInfo;

   public IndexInfo(String catalogName, String schemaName, String tableName, String indexName, String columnName,
         boolean isUnique, boolean isPrimary, int type, String sortOrder, int ordinal, List<String> extraInfo) {
      this(catalogName, schemaName, tableName, indexName, columnName, isUnique, isPrimary, type, sortOrder, ordinal,
            ExtraInfo.fromList(extraInfo));
   }

   /**
    * Takes an ExtraInfo rather than a list so createFrom can reuse one without passing it through
    * fromList again.
    */
   private IndexInfo(String catalogName, String schemaName, String tableName, String indexName, String columnName,
         boolean isUnique, boolean isPrimary, int type, String sortOrder, int ordinal, ExtraInfo extraInfo) {
      this.catalogName = catalogName;
      this.schemaName = schemaName;
      this.tableName = tableName;
      this.indexName = indexName;
      this.columnName = columnName;
      this.isUnique = isUnique;
      this.isPrimary = isPrimary;
      this.type = type;
      this.sortOrder = sortOrder;
      this.ordinal = ordinal;
      this.extraInfo = extraInfo;
   }

   /**
    * Builds an index column from the given attributes, keeping the extra info of rhs.
    */
   public static IndexInfo createFrom(IndexInfo rhs, String catalogName, String schemaName, String tableName,
         String indexName, String columnName, boolean isUnique, boolean isPrimary, int type, String sortOrder,
         int ordinal) {
      // rhs must not be null, since its extraInfo field is read; every other attribute comes from
      // the arguments, none from rhs.
      return new IndexInfo(catalogName, schemaName, tableName, indexName, columnName, isUnique, isPrimary, type,
            sortOrder, ordinal, rhs.extraInfo);
   }

   public String getCatalogName() {
      return catalogName;
   }

   public String getSchemaName() {
      return schemaName;
   }

   public String getTableName() {
      return tableName;
   }

   public String getIndexName() {
      return indexName;
   }

   public String getColumnName() {
      return columnName;
   }

   public boolean getIsUnique() {
      return isUnique;
   }

   public boolean getIsprimary() {
      return isPrimary;
   }

   public int getType() {
      return type;
   }

   public String getSortOrder() {
      return sortOrder;
   }

   public int getOrdinal() {
      return ordinal;
   }

   /**
    * The two extra-info methods read the same ExtraInfo that a createFrom copy may share with its
    * source.
    */
   @Override
   public String getExtraInfo(String key) {
      return extraInfo.getExtraInfo(key);
   }

   @Override
   public String[] listExtraInfoNames() {
      return extraInfo.listExtraInfoNames();
   }
}
