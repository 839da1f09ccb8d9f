package cdata.sql;

/**
 * OVER (PARTITION BY ... ORDER BY ... frame) of a window function; the frame is kept as written,
 * such as ROWS BETWEEN UNBOUNDED PRECEDING AND CURRENT ROW.
 */
public class SqlOverClause extends SqlNode {
   private final SqlCollection<SqlExpression> partitionClause;
   private final SqlCollection<SqlOrderSpec> orderClause;
   private final String frameClause;

   public SqlOverClause(SqlCollection<SqlExpression> partitionClause, SqlCollection<SqlOrderSpec> orderClause, String frameClause) {
      this.partitionClause = partitionClause;
      this.orderClause = orderClause;
      this.frameClause = frameClause;
   }

   public SqlCollection<SqlExpression> getPartitionClause() {
      return partitionClause;
   }

   public SqlCollection<SqlOrderSpec> getOrderClause() {
      return orderClause;
   }

   public String getFrameClause() {
      return frameClause;
   }

   @Override
   protected Object[] parts() {
      return new Object[] {partitionClause, orderClause, frameClause};
   }

   @Override
   public Object clone() {
      return new SqlOverClause(copy(partitionClause), copy(orderClause), frameClause);
   }
}
