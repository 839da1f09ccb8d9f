/*
 * Describes one join step hanging off a table; the joined table can carry its own join, so a FROM
 * clause forms a chain of SqlTable and SqlJoin nodes that SqlQueryStatement walks.
 */
package cdata.sql;

/**
 * The join that follows a table: [type] JOIN [EACH] table ON condition.
 */
public class SqlJoin extends SqlNode {
   private final JoinType joinType;
   private final SqlTable table;
   private final SqlConditionNode condition;
   private final boolean each;
   private final boolean outer;

   public SqlJoin(JoinType joinType, SqlTable table, SqlConditionNode condition) {
      // The short form means that neither EACH nor OUTER was written.
      this(joinType, table, condition, false, false);
   }

   /**
    * each is JOIN EACH; outer says the OUTER keyword was written.
    */
   public SqlJoin(JoinType joinType, SqlTable table, SqlConditionNode condition, boolean each, boolean outer) {
      this.joinType = joinType;
      this.table = table;
      this.condition = condition;
      this.each = each;
      this.outer = outer;
   }

   public JoinType getJoinType() {
      return joinType;
   }

   public SqlTable getTable() {
      return table;
   }

   public SqlConditionNode getCondition() {
      return condition;
   }

   public boolean isEach() {
      return each;
   }

   public boolean hasOuter() {
      return outer;
   }

   @Override
   protected Object[] parts() {
      // Every field, the flags included, takes part in equality, so two joins that differ only in
      // an explicit OUTER keyword compare unequal.
      return new Object[] {joinType, table, condition, each, outer};
   }

   @Override
   public Object clone() {
      return new SqlJoin(joinType, copy(table), copy(condition), each, outer);
   }
}
