package cdata.sql;

import java.util.Hashtable;

/**
 * What the type of an expression is worked out against: the metadata of the columns it reads and
 * the functions it calls.
 */
public abstract class FormulaEvaluationContext {
   /**
    * The metadata of a column the expression reads, or null when it is not known.
    */
   public abstract ColumnInfo getMetadata(SqlColumn column) throws Exception;

   /**
    * The function a formula calls, or null when none of that name is registered.
    */
   public abstract IFunction getFunction(SqlFormulaColumn function) throws Exception;

   // ---- What evaluating values needs besides (ColumnResolver's formula context) ----

   /**
    * Whether a date-time text the source gave is taken as it is rather than parsed.
    */
   protected boolean acceptSourceDateTimeString;
   /**
    * Values worked out before the evaluation, by the text of the expression they stand for.
    */
   protected Hashtable<String, Object> preEvaluateValues = new Hashtable<String, Object>();

   /**
    * The connection the expression is evaluated for; null for a context that only types
    * expressions, as are the converters and the comparer below.
    */
   public IDataConnection getConnection() {
      return null;
   }

   public IValueConverter getConverter() {
      return null;
   }

   public IValueConverter getClientConverter() {
      return null;
   }

   public ICoreTypeConverter getInvariantTypeConverter() {
      return null;
   }

   public IValueComparer getComparer() {
      return null;
   }

   public boolean getAcceptSourceDateTimeString() {
      return this.acceptSourceDateTimeString;
   }

   public Hashtable<String, Object> getPreEvaluateValues() {
      return this.preEvaluateValues;
   }
}
