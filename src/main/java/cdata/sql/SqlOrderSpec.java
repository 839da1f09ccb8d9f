package cdata.sql;

/**
 * An ORDER BY item: expression [ASC|DESC] [NULLS FIRST|LAST].
 */
public class SqlOrderSpec extends SqlNode {
   private final SqlExpression expr;
   private final SortOrder order;
   private final boolean nullsFirst;
   private final boolean hasNulls;

   /**
    * hasNulls says a NULLS FIRST or NULLS LAST was written; nullsFirst which.
    */
   public SqlOrderSpec(SqlExpression expr, SortOrder order, boolean nullsFirst, boolean hasNulls) {
      this.expr = expr;
      this.order = order;
      this.nullsFirst = nullsFirst;
      this.hasNulls = hasNulls;
   }

   public SqlExpression getExpr() {
      return expr;
   }

   public SortOrder getOrder() {
      return order;
   }

   public boolean isNullsFirst() {
      return nullsFirst;
   }

   public boolean hasNulls() {
      return hasNulls;
   }

   @Override
   protected Object[] parts() {
      return new Object[] {expr, order, nullsFirst, hasNulls};
   }

   @Override
   public Object clone() {
      return new SqlOrderSpec(copy(expr), order, nullsFirst, hasNulls);
   }
}
