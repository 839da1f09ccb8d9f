/*
 * Immutable description of one table or view for metadata. Every extra-info lookup is passed to an
 * ExtraInfo object. The public constructor builds that object from a list of strings, while
 * createFrom reuses the ExtraInfo object of an existing instance.
 */
package cdata.sql;

import java.util.List;

/**
 * A table or view: its qualified name, type, properties, remark, hidden flag and extra info.
 */
public class TableInfo implements IExtraInfo {
   private final String catalogName;
   private final String schemaName;
   private final String tableName;
   private final String tableType;
   private final String properties;
   private final String remark;
   private final boolean isHidden;
   private final ExtraInfo extraInfo;

   public TableInfo(String catalogName, String schemaName, String tableName, String tableType, String properties,
         String remark, boolean isHidden, List<String> extraInfo) {
      // The list is turned into an ExtraInfo once, at construction. Later lookups read that object
      // and never read the list again.
      this(catalogName, schemaName, tableName, tableType, properties, remark, isHidden, ExtraInfo.fromList(extraInfo));
   }

   private TableInfo(String catalogName, String schemaName, String tableName, String tableType, String properties,
         String remark, boolean isHidden, ExtraInfo extraInfo) {
      this.catalogName = catalogName;
      this.schemaName = schemaName;
      this.tableName = tableName;
      this.tableType = tableType;
      this.properties = properties;
      this.remark = remark;
      this.isHidden = isHidden;
      this.extraInfo = extraInfo;
   }

   /**
    * Builds a table from the given attributes, keeping the extra info of rhs.
    */
   public static TableInfo createFrom(TableInfo rhs, String catalogName, String schemaName, String tableName,
         String tableType, String properties, String remark, boolean isHidden) {
      // The same ExtraInfo object as rhs is reused, not rebuilt, so both instances answer
      // extra-info lookups alike. rhs must be non-null, since its field is read directly.
      return new TableInfo(catalogName, schemaName, tableName, tableType, properties, remark, isHidden, rhs.extraInfo);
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

   public String getTableType() {
      return tableType;
   }

   public String getProperties() {
      return properties;
   }

   public String getRemark() {
      return remark;
   }

   public boolean getIsHidden() {
      return isHidden;
   }

   @Override
   public String getExtraInfo(String key) {
      // A pure delegation. Whatever ExtraInfo returns for a missing key is returned unchanged.
      return extraInfo.getExtraInfo(key);
   }

   @Override
   public String[] listExtraInfoNames() {
      return extraInfo.listExtraInfoNames();
   }
}
