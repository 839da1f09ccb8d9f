/*
 * Holds a stored procedure or function's catalog, schema, names, type, hidden flag and description
 * as immutable values, with extra info delegated to an ExtraInfo object. The public constructor
 * builds that object from a string list through ExtraInfo.fromList. Both createFrom overloads end
 * in the private constructor and pass it the ExtraInfo of rhs, so the new instance shares that
 * object; the shorter overload also takes rhs's specific name.
 */
package cdata.sql;

import java.util.List;

/**
 * A stored procedure or function. The procedure type is kept as the text the source reports.
 */
public class SpInfo implements IExtraInfo {
   private final String catalogName;
   private final String schemaName;
   private final String procedureName;
   private final String specificName;
   /**
    * Kept as text, so no check limits it to known procedure types.
    */
   private final String procedureType;
   private final boolean isHidden;
   private final String description;
   private final ExtraInfo extraInfo;

   public SpInfo(String catalogName, String schemaName, String procedureName, String specificName,
         String procedureType, boolean isHidden, String description, List<String> extraInfo) {
      this(catalogName, schemaName, procedureName, specificName, procedureType, isHidden, description,
            ExtraInfo.fromList(extraInfo));
   }

   /**
    * Takes an ExtraInfo directly so createFrom can reuse one without converting a list.
    */
   private SpInfo(String catalogName, String schemaName, String procedureName, String specificName,
         String procedureType, boolean isHidden, String description, ExtraInfo extraInfo) {
      this.catalogName = catalogName;
      this.schemaName = schemaName;
      this.procedureName = procedureName;
      this.specificName = specificName;
      this.procedureType = procedureType;
      this.isHidden = isHidden;
      this.description = description;
      this.extraInfo = extraInfo;
   }

   /**
    * Builds a procedure from the given attributes, keeping the specific name and extra info of rhs.
    */
   public static SpInfo createFrom(SpInfo rhs, String catalogName, String schemaName, String procedureName,
         String procedureType, boolean isHidden, String description) {
      // Routes through the longer overload, filling specificName from rhs; the two overloads
      // differ only by that one String argument, so a misplaced String here still compiles.
      return createFrom(rhs, catalogName, schemaName, procedureName, rhs.specificName, procedureType, isHidden,
            description);
   }

   /**
    * Builds a procedure from the given attributes, keeping the extra info of rhs.
    */
   public static SpInfo createFrom(SpInfo rhs, String catalogName, String schemaName, String procedureName,
         String specificName, String procedureType, boolean isHidden, String description) {
      // rhs must not be null; in this overload it contributes only its extraInfo reference.
      return new SpInfo(catalogName, schemaName, procedureName, specificName, procedureType, isHidden, description,
            rhs.extraInfo);
   }

   public String getCatalogName() {
      return catalogName;
   }

   public String getSchemaName() {
      return schemaName;
   }

   public String getProcedureName() {
      return procedureName;
   }

   public String getSpecificName() {
      return specificName;
   }

   public String getProcedureType() {
      return procedureType;
   }

   public boolean getIsHidden() {
      return isHidden;
   }

   public String getDescription() {
      return description;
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
