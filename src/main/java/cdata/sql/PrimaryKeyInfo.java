/*
 * Holds one primary-key column as immutable values and answers extra-info lookups through an
 * ExtraInfo that ExtraInfo.fromList builds from a string list. Unlike the other metadata records,
 * it offers no createFrom, so its constructor is the only way its ExtraInfo is set.
 */
package cdata.sql;

import java.util.List;

/**
 * One column of a primary key; keySeq is its 1-based position in the key.
 */
public class PrimaryKeyInfo implements IExtraInfo {
   /**
    * A short, matching the type of KEY_SEQ in JDBC's getPrimaryKeys result.
    */
   private final short keySeq;
   private final String keyName;
   private final String catalogName;
   private final String schemaName;
   private final String tableName;
   private final String columnName;
   private final ExtraInfo extraInfo;

   public PrimaryKeyInfo(short keySeq, String keyName, String catalogName, String schemaName, String tableName,
         String columnName, List<String> extraInfo) {
      this.keySeq = keySeq;
      this.keyName = keyName;
      this.catalogName = catalogName;
      this.schemaName = schemaName;
      this.tableName = tableName;
      this.columnName = columnName;
      this.extraInfo = ExtraInfo.fromList(extraInfo);
   }

   public short getKeySeq() {
      return keySeq;
   }

   public String getKeyName() {
      return keyName;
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

   public String getColumnName() {
      return columnName;
   }

   /**
    * Both extra-info methods delegate to the ExtraInfo set in the constructor.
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
