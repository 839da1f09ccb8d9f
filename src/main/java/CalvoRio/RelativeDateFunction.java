package CalvoRio;

import cdata.sql.ComparisonType;
import cdata.sql.SqlCondition;
import cdata.sql.SqlConditionNode;
import cdata.sql.SqlCriteria;
import cdata.sql.SqlExpression;
import cdata.sql.SqlLogicalOperator;
import cdata.sql.SqlValueExpression;

/**
 * A relative date such as NEXT_QUARTER, for sources without such literals: it gives the start
 * (inclusive) and the end (exclusive) of its period as DATETIME literals, and turns
 * col = MACRO into col >= start AND col < end.
 */
public abstract class RelativeDateFunction {
   protected final ConnectionSettings settings;

   /**
    * The n of a macro that takes one, such as NEXT_N_YEARS:n.
    */
   protected int count;

   protected RelativeDateFunction(ConnectionSettings settings) {
      this.settings = settings;
   }

   /**
    * The macro named, with its ":n" count (NEXT_N_YEARS:3), or null for a name that is none.
    */
   public static RelativeDateFunction create(String name, ConnectionSettings settings) {
      int colon = name.indexOf(':');
      String macro = (colon < 0 ? name : name.substring(0, colon)).trim().toUpperCase();
      RelativeDateFunction function = null;
      if (macro.equals("NEXT_90_DAYS")) {
         function = new Next90DaysFunction(settings);
      } else if (macro.equals("NEXT_N_YEARS")) {
         function = new NextNYearsFunction(settings);
      } else if (macro.equals("NEXT_QUARTER")) {
         function = new NextQuarterFunction(settings);
      }
      if (function != null && colon >= 0) {
         function.count = StringUtil2.toInt(name.substring(colon + 1).trim(), 0);
      }
      return function;
   }

   public abstract String getName();

   /**
    * The first moment of the period.
    */
   public abstract SqlValueExpression getStartValue();

   /**
    * The first moment after the period.
    */
   public abstract SqlValueExpression getEndValue();

   /**
    * column >= start AND column < end.
    */
   public SqlConditionNode toCondition(SqlExpression column) {
      return new SqlCondition(new SqlCriteria(column, ComparisonType.BIGGER_EQUAL, getStartValue()), SqlLogicalOperator.And,
         new SqlCriteria(column, ComparisonType.SMALLER, getEndValue()));
   }
}
