/*
 * Holds one parameter of a stored procedure or function as immutable values, with extra info
 * delegated to an ExtraInfo object. The constructors chain in one direction: the one without a
 * specific name passes procedureName twice into the one with it, which converts the string list
 * through ExtraInfo.fromList before reaching the private constructor. The two createFrom overloads
 * chain the same way, the shorter filling specificName from rhs. Both hand rhs's ExtraInfo to the
 * private constructor, so the copy shares it instead of building a new one.
 */
package cdata.sql;

import java.util.List;

/**
 * A parameter of a stored procedure or function. paramType is the JDBC column type of the
 * parameter (in, out, in/out, return, result column) and dataType its java.sql.Types code.
 */
public class SpParameterInfo implements IExtraInfo {
   /**
    * ordinal, like id and every other attribute, is stored as given; nothing here checks ranges or
    * agreement between dataType and dataTypeName.
    */
   private final int ordinal;
   private final String id;
   private final String catalogName;
   private final String schemaName;
   private final String procedureName;
   private final String specificName;
   private final String parameterName;
   private final int paramType;
   private final int dataType;
   private final int columnSize;
   private final int precision;
   private final int scale;
   /**
    * isNullable and isRequired are independent flags; the constructors neither compare nor combine
    * them.
    */
   private final boolean isNullable;
   private final boolean isRequired;
   private final String dataTypeName;
   private final String description;
   private final ExtraInfo extraInfo;

   /**
    * Without a specific name, the procedure name stands for it.
    */
   public SpParameterInfo(int ordinal, String id, String catalogName, String schemaName, String procedureName,
         String parameterName, int paramType, int dataType, int columnSize, int precision, int scale,
         boolean isNullable, boolean isRequired, String dataTypeName, String description, List<String> extraInfo) {
      // Example: procedureName "GetOrders" is passed in both the procedure and the specific name
      // positions, so getSpecificName also returns "GetOrders".
      this(ordinal, id, catalogName, schemaName, procedureName, procedureName, parameterName, paramType, dataType,
            columnSize, precision, scale, isNullable, isRequired, dataTypeName, description, extraInfo);
   }

   public SpParameterInfo(int ordinal, String id, String catalogName, String schemaName, String procedureName,
         String specificName, String parameterName, int paramType, int dataType, int columnSize, int precision,
         int scale, boolean isNullable, boolean isRequired, String dataTypeName, String description,
         List<String> extraInfo) {
      // Six String parameters run in a row from id to parameterName, so swapped arguments compile
      // without complaint; keep their order when calling or changing this chain.
      this(ordinal, id, catalogName, schemaName, procedureName, specificName, parameterName, paramType, dataType,
            columnSize, precision, scale, isNullable, isRequired, dataTypeName, description,
            ExtraInfo.fromList(extraInfo));
   }

   /**
    * Accepts an ExtraInfo so createFrom can share the one in rhs; the public constructors reach it
    * only after fromList.
    */
   private SpParameterInfo(int ordinal, String id, String catalogName, String schemaName, String procedureName,
         String specificName, String parameterName, int paramType, int dataType, int columnSize, int precision,
         int scale, boolean isNullable, boolean isRequired, String dataTypeName, String description,
         ExtraInfo extraInfo) {
      this.ordinal = ordinal;
      this.id = id;
      this.catalogName = catalogName;
      this.schemaName = schemaName;
      this.procedureName = procedureName;
      this.specificName = specificName;
      this.parameterName = parameterName;
      this.paramType = paramType;
      this.dataType = dataType;
      this.columnSize = columnSize;
      this.precision = precision;
      this.scale = scale;
      this.isNullable = isNullable;
      this.isRequired = isRequired;
      this.dataTypeName = dataTypeName;
      this.description = description;
      this.extraInfo = extraInfo;
   }

   /**
    * Builds a parameter from the given attributes, keeping the specific name and extra info of rhs.
    */
   public static SpParameterInfo createFrom(SpParameterInfo rhs, int ordinal, String id, String catalogName,
         String schemaName, String procedureName, String parameterName, int paramType, int dataType,
         int columnSize, int precision, int scale, boolean isNullable, boolean isRequired, String dataTypeName,
         String description) {
      // rhs must not be null; its specificName and extraInfo are the only parts taken from it, the
      // rest coming from the arguments.
      return createFrom(rhs, ordinal, id, catalogName, schemaName, procedureName, rhs.specificName, parameterName,
            paramType, dataType, columnSize, precision, scale, isNullable, isRequired, dataTypeName, description);
   }

   /**
    * Builds a parameter from the given attributes, keeping the extra info of rhs.
    */
   public static SpParameterInfo createFrom(SpParameterInfo rhs, int ordinal, String id, String catalogName,
         String schemaName, String procedureName, String specificName, String parameterName, int paramType,
         int dataType, int columnSize, int precision, int scale, boolean isNullable, boolean isRequired,
         String dataTypeName, String description) {
      // The new parameter references rhs's ExtraInfo object, so extra-info lookups on both go to
      // one object.
      return new SpParameterInfo(ordinal, id, catalogName, schemaName, procedureName, specificName, parameterName,
            paramType, dataType, columnSize, precision, scale, isNullable, isRequired, dataTypeName, description,
            rhs.extraInfo);
   }

   /**
    * Every getter returns its field unchanged; none derives or converts a value.
    */
   public int getOrdinal() {
      return ordinal;
   }

   public String getId() {
      return id;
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

   public String getParameterName() {
      return parameterName;
   }

   public int getParamType() {
      return paramType;
   }

   public int getDataType() {
      return dataType;
   }

   public int getColumnSize() {
      return columnSize;
   }

   public int getPrecision() {
      return precision;
   }

   public int getScale() {
      return scale;
   }

   public boolean getIsNullable() {
      return isNullable;
   }

   public boolean getIsRequired() {
      return isRequired;
   }

   public String getDataTypeName() {
      return dataTypeName;
   }

   public String getDescription() {
      return description;
   }

   /**
    * Both extra-info methods answer from extraInfo, which may be the same object as that of the
    * parameter it was copied from.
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
