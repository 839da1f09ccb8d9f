/*
 * Holds one foreign-key column pair for catalog metadata. All fields are final and are set once by
 * the constructor, and the getters return them unchanged. The extra-info list is turned into an
 * ExtraInfo at construction, and the two IExtraInfo methods forward to it.
 */
package cdata.sql;

import java.util.List;

/**
 * One column pair of a foreign key: the referenced (primary-key) side and the referencing
 * (foreign-key) side. deferrability is the JDBC DEFERRABILITY code.
 */
public class ForeignKeyInfo implements IExtraInfo {
   /**
    * The position of this pair within its key, which orders the pairs of a multi-column key.
    */
   private final short keySeq;
   private final String pkCatalogName;
   private final String pkSchemaName;
   private final String pkTableName;
   private final String pkColumnName;
   private final String fkCatalogName;
   private final String fkSchemaName;
   private final String fkTableName;
   private final String fkColumnName;
   /**
    * Names of the primary-key and foreign-key constraints, as opposed to the column names above.
    */
   private final String pkName;
   private final String fkName;
   private final int deferrability;
   private final ExtraInfo extraInfo;

   public ForeignKeyInfo(short keySeq, String pkCatalogName, String pkSchemaName, String pkTableName,
         String pkColumnName, String fkCatalogName, String fkSchemaName, String fkTableName, String fkColumnName,
         String pkName, String fkName, int deferrability, List<String> extraInfo) {
      this.keySeq = keySeq;
      this.pkCatalogName = pkCatalogName;
      this.pkSchemaName = pkSchemaName;
      this.pkTableName = pkTableName;
      this.pkColumnName = pkColumnName;
      this.fkCatalogName = fkCatalogName;
      this.fkSchemaName = fkSchemaName;
      this.fkTableName = fkTableName;
      this.fkColumnName = fkColumnName;
      this.pkName = pkName;
      this.fkName = fkName;
      this.deferrability = deferrability;
      // Converted once here; no field keeps the list itself.
      this.extraInfo = ExtraInfo.fromList(extraInfo);
   }

   public short getKeySeq() {
      return keySeq;
   }

   public String getPkCatalogName() {
      return pkCatalogName;
   }

   public String getPkSchemaName() {
      return pkSchemaName;
   }

   public String getPkTableName() {
      return pkTableName;
   }

   public String getPkColumnName() {
      return pkColumnName;
   }

   public String getFkCatalogName() {
      return fkCatalogName;
   }

   public String getFkSchemaName() {
      return fkSchemaName;
   }

   public String getFkTableName() {
      return fkTableName;
   }

   public String getFkColumnName() {
      return fkColumnName;
   }

   public String getPkName() {
      return pkName;
   }

   public String getFkName() {
      return fkName;
   }

   public int getDeferrability() {
      return deferrability;
   }

   @Override
   public String getExtraInfo(String key) {
      // Answers from the ExtraInfo made in the constructor; listExtraInfoNames below does the same
      // for the key names.
      return extraInfo.getExtraInfo(key);
   }

   @Override
   public String[] listExtraInfoNames() {
      return extraInfo.listExtraInfoNames();
   }
}
