/*
 * Combines two query statements with a set operator. It has no select list or table of its own, so
 * getColumns and getTable answer from the left query. The inherited query clauses (ORDER BY, LIMIT
 * and the like) apply to the combined result.
 */
package cdata.sql;

/**
 * left UNION [ALL] | INTERSECT | EXCEPT right, with the ORDER BY, LIMIT and WITH of the whole.
 */
public class SqlSelectUnionStatement extends SqlQueryStatement {
   /**
    * UNION_ALL keeps duplicate rows, while UNION removes them.
    */
   public enum UnionType {
      UNION,
      UNION_ALL,
      INTERSECT,
      EXCEPT
   }

   private SqlQueryStatement left;
   private SqlQueryStatement right;
   private UnionType unionType;

   public SqlSelectUnionStatement(SqlQueryStatement left, UnionType unionType, SqlQueryStatement right, Dialect dialect) {
      super(dialect);
      this.left = left;
      this.unionType = unionType;
      this.right = right;
   }

   public SqlQueryStatement getLeft() {
      return left;
   }

   public SqlQueryStatement getRight() {
      return right;
   }

   public UnionType getUnionType() {
      return unionType;
   }

   /**
    * The columns of the left query, which name the result.
    */
   @Override
   public SqlCollection<SqlColumn> getColumns() {
      // For SELECT a FROM t UNION SELECT b FROM u this reports column a, because the right query's
      // columns are never consulted.
      return left.getColumns();
   }

   @Override
   public SqlTable getTable() {
      return left.getTable();
   }

   @Override
   public Object clone() {
      // Every argument is null here, and copyFrom then fills in the dialect, both queries and the
      // operator.
      SqlSelectUnionStatement copy = new SqlSelectUnionStatement(null, null, null, null);
      copy.copyFrom(this);
      return copy;
   }

   @Override
   protected void copyFrom(SqlStatement source) {
      super.copyFrom(source);
      SqlSelectUnionStatement union = (SqlSelectUnionStatement)source;
      left = copy(union.left);
      right = copy(union.right);
      unionType = union.unionType;
   }

   @Override
   protected Object[] parts() {
      // Walks the WITH clause, the left query, the operator and the right query, in that order,
      // before the clauses shared by the whole.
      return join(new Object[] {getWithClause(), left, unionType, right}, queryParts());
   }
}
