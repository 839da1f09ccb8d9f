package cdata.sql;

/**
 * Base of SELECT and UNION: the parts both have (grouping, ORDER BY, LIMIT and OFFSET,
 * DISTINCT, FROM LAST).
 */
public abstract class SqlQueryStatement extends SqlStatement {
   private SqlCollection<SqlExpression> groupBy = new SqlCollection<SqlExpression>();
   private SqlCollection<SqlOrderSpec> orderBy = new SqlCollection<SqlOrderSpec>();
   private SqlExpression limitExpr;
   private SqlExpression offsetExpr;
   private boolean distinct;
   private boolean fromLast;

   protected SqlQueryStatement(Dialect dialect) {
      super(dialect);
   }

   public SqlCollection<SqlExpression> getGroupBy() {
      return groupBy;
   }

   void setGroupBy(SqlCollection<SqlExpression> groupBy) {
      this.groupBy = groupBy;
   }

   public SqlCollection<SqlOrderSpec> getOrderBy() {
      return orderBy;
   }

   public void setOrderBy(SqlCollection<SqlOrderSpec> orderBy) {
      this.orderBy = orderBy;
   }

   public SqlExpression getLimitExpr() {
      return limitExpr;
   }

   public void setLimitExpr(SqlExpression limitExpr) {
      this.limitExpr = limitExpr;
   }

   public SqlExpression getOffsetExpr() {
      return offsetExpr;
   }

   public void setOffsetExpr(SqlExpression offsetExpr) {
      this.offsetExpr = offsetExpr;
   }

   /**
    * The LIMIT as a number; -1 when there is none or it is not a constant.
    */
   public int getLimit() {
      return valueOf(limitExpr);
   }

   /**
    * The OFFSET as a number; -1 when there is none or it is not a constant.
    */
   public int getOffset() {
      return valueOf(offsetExpr);
   }

   private static int valueOf(SqlExpression expr) {
      return expr != null && expr.isEvaluatable() ? expr.evaluate().getValueAsInt(-1) : -1;
   }

   public boolean isDistinct() {
      return distinct;
   }

   public void setDistinct(boolean distinct) {
      this.distinct = distinct;
   }

   /**
    * True for SELECT ... FROM LAST, which reads a source from its end.
    */
   public boolean getFromLast() {
      return fromLast;
   }

   public void setFromLast(boolean fromLast) {
      this.fromLast = fromLast;
   }

   /**
    * True when the select list has a wildcard.
    */
   public boolean isAsteriskQuery() {
      for (SqlColumn column : getColumns()) {
         if (column instanceof SqlWildcardColumn) {
            return true;
         }
      }
      return false;
   }

   /**
    * Every join of the FROM clause, those inside parenthesised joins included, in written order.
    */
   public SqlCollection<SqlJoin> getJoins() {
      SqlCollection<SqlJoin> joins = new SqlCollection<SqlJoin>();
      for (SqlTable t : fromTables()) {
         addJoins(t, joins);
      }
      return joins;
   }

   private static void addJoins(SqlTable t, SqlCollection<SqlJoin> joins) {
      for (; t != null; t = t.hasJoin() ? t.getJoin().getTable() : null) {
         if (t.isNestedJoinTable()) {
            addJoins(t.getNestedJoin(), joins);
         }
         if (t.hasJoin()) {
            joins.add(t.getJoin());
         }
      }
   }

   @Override
   protected void copyFrom(SqlStatement source) {
      super.copyFrom(source);
      SqlQueryStatement query = (SqlQueryStatement)source;
      groupBy = copy(query.groupBy);
      orderBy = copy(query.orderBy);
      limitExpr = copy(query.limitExpr);
      offsetExpr = copy(query.offsetExpr);
      distinct = query.distinct;
      fromLast = query.fromLast;
   }

   @Override
   protected Object[] parts() {
      return join(super.parts(), queryParts());
   }

   /**
    * The parts SELECT and UNION have in common.
    */
   Object[] queryParts() {
      return new Object[] {groupBy, orderBy, limitExpr, offsetExpr, distinct, fromLast};
   }
}
