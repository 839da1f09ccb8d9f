/*
 * Describes one APPLY step as an immutable node that links to the next, so a chain of APPLY
 * clauses is walked by following getCrossApply. Clone copies the table, the definitions and,
 * through the link, the rest of the chain.
 */
package cdata.sql;

/**
 * CROSS or OUTER APPLY: the table it brings in, its column definitions (WITH (...)) and the
 * next APPLY of the chain.
 */
public class SqlCrossApply extends SqlNode {
   private final SqlTable pseudoTable;
   private final SqlCollection<SqlColumnDefinition> columnDefinitions;
   private final SqlCrossApply crossApply;

   public SqlCrossApply(SqlTable pseudoTable, SqlCollection<SqlColumnDefinition> columnDefinitions, SqlCrossApply crossApply) {
      this.pseudoTable = pseudoTable;
      this.columnDefinitions = columnDefinitions;
      this.crossApply = crossApply;
   }

   public SqlTable getPseudoTable() {
      return pseudoTable;
   }

   public SqlCollection<SqlColumnDefinition> getColumnDefinitions() {
      return columnDefinitions;
   }

   public SqlCrossApply getCrossApply() {
      return crossApply;
   }

   @Override
   protected Object[] parts() {
      return new Object[] {pseudoTable, columnDefinitions, crossApply};
   }

   @Override
   public Object clone() {
      return new SqlCrossApply(copy(pseudoTable), copy(columnDefinitions), copy(crossApply));
   }
}
