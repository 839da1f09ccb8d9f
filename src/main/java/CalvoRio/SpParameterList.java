/*
 * Wraps a fixed array of procedure parameter descriptions and answers lookups against it. Callers
 * find a parameter by position or name, then read its fields through the per-index getters. Each
 * getter hands back the matching field of the stored SpParameterInfo without changing it.
 */
package CalvoRio;

import cdata.sql.SpParameterInfo;

/**
 * The parameters of a procedure, read by position or found by name without case.
 */
public class SpParameterList {
   private final SpParameterInfo[] params;

   public SpParameterList(SpParameterInfo[] params) {
      // A null array is stored as an empty one, so size is 0 and getParamAt returns null for any
      // index from 0 up.
      this.params = params == null ? new SpParameterInfo[0] : params;
   }

   public int size() {
      return this.params.length;
   }

   public SpParameterInfo get(int index) {
      // An index outside 0 to size-1 fails on the array access.
      return this.params[index];
   }

   /**
    * Null past the last parameter.
    */
   public SpParameterInfo getParamAt(int index) {
      return index < this.params.length ? this.params[index] : null;
   }

   public int indexOfName(String name) {
      for (int i = 0; i < this.params.length; i++) {
         // Each stored name is passed through trimChar with '@' before the case-blind compare; the
         // first match wins, and -1 means none matched.
         if (StringUtil2.equalsIgnoreCase(StringUtil2.trimChar(this.params[i].getParameterName(), '@'), name)) {
            return i;
         }
      }
      return -1;
   }

   /**
    * The parameter's kind, as java.sql.DatabaseMetaData numbers it (3 a result column).
    */
   public int getDirection(int index) {
      return this.params[index].getParamType();
   }

   public String getCatalog(int index) {
      return this.params[index].getCatalogName();
   }

   public String getSchema(int index) {
      return this.params[index].getSchemaName();
   }

   public String getTable(int index) {
      return this.params[index].getProcedureName();
   }

   public String getParamName(int index) {
      return this.params[index].getParameterName();
   }

   public int getLength(int index) {
      return this.params[index].getColumnSize();
   }

   public int getPrecision(int index) {
      return this.params[index].getPrecision();
   }

   public String getTypeName(int index) {
      return this.params[index].getDataTypeName();
   }
}
