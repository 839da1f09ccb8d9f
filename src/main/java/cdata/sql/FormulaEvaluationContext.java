package cdata.sql;

import java.util.Hashtable;

/**
 * What evaluating or typing a formula needs: the connection, the value converters and comparer,
 * the metadata of the columns it reads and the functions it calls.
 */
public abstract class FormulaEvaluationContext {
   /**
    * Whether a date-time text the source gave is taken as it is rather than parsed.
    */
   protected boolean acceptSourceDateTimeString;
   /**
    * Values worked out before the evaluation, by the text of the expression they stand for.
    */
   protected Hashtable<String, Object> preEvaluateValues = new Hashtable<String, Object>();

   public abstract IDataConnection getConnection();

   public abstract IValueConverter getConverter();

   public abstract IValueConverter getClientConverter();

   public abstract ICoreTypeConverter getInvariantTypeConverter();

   public abstract IValueComparer getComparer();

   /**
    * The metadata of a column the formula reads, or null when it is not known.
    */
   public abstract ColumnInfo getMetadata(SqlColumn column) throws Exception;

   public abstract IFunction getFunction(SqlFormulaColumn function) throws Exception;

   public boolean getAcceptSourceDateTimeString() {
      return this.acceptSourceDateTimeString;
   }

   public Hashtable<String, Object> getPreEvaluateValues() {
      return this.preEvaluateValues;
   }
}
