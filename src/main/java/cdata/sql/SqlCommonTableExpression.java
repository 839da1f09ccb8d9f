/*
 * Holds one named sub-query of a WITH clause as an immutable pair; clone copies the query and
 * shares the name string.
 */
package cdata.sql;

/**
 * An item of a WITH clause: name AS (query).
 */
public class SqlCommonTableExpression extends SqlNode {
   private final String name;
   private final SqlQueryStatement query;

   public SqlCommonTableExpression(String name, SqlQueryStatement query) {
      this.name = name;
      this.query = query;
   }

   public String getName() {
      return name;
   }

   public SqlQueryStatement getQuery() {
      return query;
   }

   @Override
   public void accept(ISqlQueryVisitor visitor) throws Exception {
      // The visitor is called on this node before SqlNode.accept runs, so it sees the expression
      // first.
      visitor.visit(this);
      super.accept(visitor);
   }

   @Override
   protected Object[] parts() {
      return new Object[] {name, query};
   }

   @Override
   public Object clone() {
      return new SqlCommonTableExpression(name, copy(query));
   }
}
