package cdata.sql;

/**
 * A data type as written: its name, such as varchar or DOUBLE PRECISION, and the numbers in its
 * parentheses, such as 10 and 2 for numeric(10,2).
 */
public class DataTypeDefinition {
   private final String dataType;
   private final String[] factors;

   public DataTypeDefinition(String dataType, String[] factors) {
      this.dataType = dataType;
      this.factors = factors;
   }

   public String getDataType() {
      return dataType;
   }

   public String[] getFactors() {
      return factors;
   }
}
