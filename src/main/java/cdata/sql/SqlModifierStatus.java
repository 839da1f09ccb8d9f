package cdata.sql;

/**
 * The statement and clause a rewrite was in, saved while it rewrites a nested statement.
 */
public class SqlModifierStatus {
   public SqlStatement Statement;
   public CLAUSE_TYPE Clause;

   public SqlModifierStatus(SqlStatement statement, CLAUSE_TYPE clause) {
      this.Statement = statement;
      this.Clause = clause;
   }
}
