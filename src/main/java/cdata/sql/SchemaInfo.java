/*
 * Holds a catalog and schema name pair with extra info, immutable once built. The public
 * constructor makes the ExtraInfo through ExtraInfo.fromList; createFrom reuses the ExtraInfo
 * object of an existing instance through the private constructor.
 */
package cdata.sql;

import java.util.List;

/**
 * A schema name within a catalog, with extra info.
 */
public class SchemaInfo implements IExtraInfo {
   private final String catalogName;
   private final String schemaName;
   private final ExtraInfo extraInfo;

   public SchemaInfo(String catalogName, String schemaName, List<String> extraInfo) {
      this(catalogName, schemaName, ExtraInfo.fromList(extraInfo));
   }

   private SchemaInfo(String catalogName, String schemaName, ExtraInfo extraInfo) {
      this.catalogName = catalogName;
      this.schemaName = schemaName;
      this.extraInfo = extraInfo;
   }

   /**
    * Renames rhs, keeping its extra info.
    */
   public static SchemaInfo createFrom(SchemaInfo rhs, String catalogName, String schemaName) {
      // rhs must not be null; the result shares rhs's ExtraInfo object while taking both names
      // from the arguments.
      return new SchemaInfo(catalogName, schemaName, rhs.extraInfo);
   }

   public String getCatalogName() {
      return catalogName;
   }

   public String getSchemaName() {
      return schemaName;
   }

   @Override
   public String getExtraInfo(String key) {
      return extraInfo.getExtraInfo(key);
   }

   @Override
   public String[] listExtraInfoNames() {
      return extraInfo.listExtraInfoNames();
   }
}
