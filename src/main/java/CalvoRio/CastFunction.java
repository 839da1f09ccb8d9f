/*
 * Evaluates SQL CAST by mapping the target type's name to a java.sql.Types code. The shared
 * converter then turns the value into that type. A NULL value returns NULL before the type name is
 * read.
 */
package CalvoRio;

import cdata.sql.FunctionEvaluationContext;

/**
 * CAST(value, 'type'): the value converted to the SQL type named by the text, such as
 * 'timestamp', 'integer' or 'varchar'. A name the driver does not know leaves the value as it is.
 */
public class CastFunction extends FunctionBase {
   private final boolean serverSide;

   public CastFunction() {
      this(false);
   }

   public CastFunction(boolean serverSide) {
      super("CAST", -99, 2, 2);
      this.serverSide = serverSide;
   }

   @Override
   public boolean isServerSideFunction() {
      return serverSide;
   }

   @Override
   public Object evaluate(FunctionEvaluationContext context, Object[] args) throws Exception {
      checkArguments(args);
      if (isNull(args[0])) {
         return null;
      }
      // A null type name becomes empty text and so maps to OTHER. Uppercasing makes 'Integer' and
      // 'INTEGER' the same.
      String type = converter.getValueAsString(args[1], "").trim().toUpperCase();
      // Length and precision are dropped. For example, 'decimal (10,2)' becomes "DECIMAL (10,2)",
      // and the part before '(' trims to "DECIMAL", which maps to Types.DECIMAL.
      int paren = type.indexOf('(');
      return converter.getValueAsObject(args[0], typeCode(paren < 0 ? type : type.substring(0, paren).trim()), 0, null);
   }

   /**
    * Several spellings share one code: FLOAT and REAL both become DOUBLE, and BIT becomes BOOLEAN.
    */
   private static int typeCode(String name) {
      switch (name) {
         case "CHAR": case "VARCHAR": case "NVARCHAR": case "STRING": case "TEXT":
            return java.sql.Types.VARCHAR;
         case "INT": case "INTEGER":
            return java.sql.Types.INTEGER;
         case "BIGINT": case "LONG":
            return java.sql.Types.BIGINT;
         case "SMALLINT":
            return java.sql.Types.SMALLINT;
         case "DECIMAL": case "NUMERIC":
            return java.sql.Types.DECIMAL;
         case "FLOAT": case "DOUBLE": case "REAL":
            return java.sql.Types.DOUBLE;
         case "BIT": case "BOOL": case "BOOLEAN":
            return java.sql.Types.BOOLEAN;
         case "DATE":
            return java.sql.Types.DATE;
         case "TIME":
            return java.sql.Types.TIME;
         case "DATETIME": case "TIMESTAMP":
            return java.sql.Types.TIMESTAMP;
         case "BINARY": case "VARBINARY":
            return java.sql.Types.VARBINARY;
         default:
            return java.sql.Types.OTHER;
      }
   }
}
