/*
 * Tests SqlModifier subclasses that override one hook each and are run over a parsed statement
 * with modify, which reports whether the tree changed. Returning null from modifyCondition drops a
 * comparison, and an AND that loses one side keeps only the other. While the walk runs, the
 * inherited clauseType field names the clause being visited, and it is restored after a subquery.
 * A modifier that overrides nothing leaves every node as the same object. Returning null for a
 * side of a comparison is refused with an exception.
 */
package cdata.sql;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class SqlModifierTest {

   /**
    * Drops each comparison on column b and notes the clause it meets each comparison in.
    */
   static class DropB extends SqlModifier {
      /**
       * Holds one entry for each SqlCriteria reached, in visiting order, read from the clauseType
       * field at that moment.
       */
      final List<CLAUSE_TYPE> clauses = new ArrayList<CLAUSE_TYPE>();

      @Override
      protected SqlConditionNode modifyCondition(SqlConditionNode condition) throws Exception {
         // Only leaf comparisons are recorded and tested; any other condition goes straight to the
         // base implementation.
         if (condition instanceof SqlCriteria) {
            clauses.add(clauseType);
            SqlExpression left = ((SqlCriteria)condition).getLeft();
            if (left instanceof SqlColumn && "b".equals(((SqlColumn)left).getColumnName())) {
               // Null asks the base walk to remove this comparison from its parent.
               return null;
            }
         }
         // Kept comparisons and non-comparison nodes go through the base behaviour, which carries
         // on the walk.
         return super.modifyCondition(condition);
      }
   }

   @Test
   void droppedConditionLeavesTheOtherSideOfItsAnd() throws Exception {
      SqlParser parser = SqlParser.Parse("SELECT * FROM t WHERE a = 1 AND b = 2");
      // The result is true because a comparison was removed. The printed WHERE shows the AND
      // collapsed to its left side.
      assertTrue(new DropB().modify(parser));
      assertEquals("SELECT * FROM [t] WHERE [a] = 1", parser.getStatement().toString());
   }

   @Test
   void clauseTypeFollowsTheWalkAndComesBackAfterASubquery() throws Exception {
      SqlParser parser = SqlParser.Parse("SELECT * FROM t JOIN u ON t.id = u.id WHERE a IN (SELECT c FROM v GROUP BY c HAVING c > 3) AND b = 2");
      DropB modifier = new DropB();
      assertTrue(modifier.modify(parser));
      // Expected order: the join's ON comparison under TABLE, the IN test under CRITERIA, the
      // subquery's HAVING under HAVING, then b = 2 under CRITERIA again. The last entry shows the
      // clause type comes back after the subquery is left.
      assertEquals(Arrays.asList(CLAUSE_TYPE.TABLE, CLAUSE_TYPE.CRITERIA, CLAUSE_TYPE.HAVING, CLAUSE_TYPE.CRITERIA), modifier.clauses);
      // A plain JOIN is printed as INNER JOIN, and only b = 2 is gone; the subquery's HAVING c > 3
      // is kept.
      assertEquals("SELECT * FROM [t] INNER JOIN [u] ON [t].[id] = [u].[id] WHERE [a] IN (SELECT [c] FROM [v] GROUP BY [c] HAVING [c] > 3)",
         parser.getStatement().toString());
   }

   @Test
   void modifierThatChangesNothingKeepsEveryNode() throws Exception {
      // References to the lists and nodes are taken before modify runs, so identity, not only
      // equality, can be checked afterwards.
      SqlParser parser = SqlParser.Parse("SELECT a, UPPER(c) FROM t JOIN u ON t.id = u.id WHERE a = 1 AND c IN (1, 2) GROUP BY a HAVING COUNT(*) > 1 ORDER BY a LIMIT 3");
      SqlSelectStatement select = (SqlSelectStatement)parser.getStatement();
      SqlCollection<SqlColumn> columns = select.getColumns();
      SqlColumn formula = columns.get(1);
      SqlCollection<SqlTable> tables = select.getTables();
      SqlConditionNode criteria = select.getCriteria();
      SqlConditionNode having = select.getHavingClause();
      SqlCollection<SqlOrderSpec> orderBy = select.getOrderBy();
      String text = select.toString();

      // The empty anonymous subclass uses only base behaviour, and modify reports that nothing
      // changed.
      assertFalse(new SqlModifier() {}.modify(parser));
      assertSame(columns, select.getColumns());
      assertSame(formula, select.getColumns().get(1));
      assertSame(tables, select.getTables());
      assertSame(criteria, select.getCriteria());
      assertSame(having, select.getHavingClause());
      assertSame(orderBy, select.getOrderBy());
      assertEquals(text, select.toString());
   }

   @Test
   void aComparisonKeepsBothSides() {
      // Every column is replaced by null, so the comparison a = 1 would lose its left side.
      SqlModifier dropColumns = new SqlModifier() {
         @Override
         protected SqlColumn modifyColumn(SqlColumn column) {
            return null;
         }
      };
      // modify throws for this case instead of dropping the comparison; the message names
      // SqlCondition.
      Exception e = assertThrows(Exception.class, () -> dropColumns.modify(SqlParser.Parse("SELECT * FROM t WHERE a = 1")));
      assertEquals("Deleting the left or right expression of SqlCondition is not supported.", e.getMessage());
   }
}
