/*
 * Checks that columns left unqualified in parsed SQL get table qualifiers. The first test ties
 * join-condition columns to tables, once through column metadata set by hand and once through the
 * select lists of derived tables, then runs JoinColumnVisitor over the statement and compares the
 * printed SQL. The second calls collectNestedTables on a derived table directly and expects the
 * unnamed inner subquery to get a generated alias that then qualifies the enclosing query's
 * columns.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import cdata.sql.ColumnInfo;
import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlColumnMeta;
import cdata.sql.SqlCriteria;
import cdata.sql.SqlParser;
import cdata.sql.SqlSelectStatement;
import cdata.sql.SqlStatement;
import cdata.sql.SqlTable;

import java.sql.Types;

import org.junit.jupiter.api.Test;

class JoinColumnVisitorTest {

   /**
    * Gathers the given tables into the SqlCollection form the visitor's constructor takes, in
    * argument order.
    */
   private static SqlCollection<SqlTable> tables(SqlTable... tables) {
      SqlCollection<SqlTable> collection = new SqlCollection<SqlTable>();
      for (SqlTable table : tables) {
         collection.add(table);
      }
      return collection;
   }

   @Test
   void columnsOfAJoinConditionGetTheTablesTheyBelongTo() throws Exception {
      // x and y are bound to a and b by their metadata.
      SqlStatement statement = SqlParser.Parse("SELECT * FROM a JOIN b ON x = y").getStatement();
      SqlTable a = ((SqlSelectStatement)statement).getTables().get(0);
      // The ON clause is held by the left table's join, not by the statement, so it is reached
      // through a.
      SqlCriteria on = (SqlCriteria)a.getJoin().getCondition();
      ((SqlColumn)on.getLeft()).setMetadata(new SqlColumnMeta(new ColumnInfo("a", null, "x", null, Types.INTEGER, 0)));
      ((SqlColumn)on.getRight()).setMetadata(new SqlColumnMeta(new ColumnInfo("b", null, "y", null, Types.INTEGER, 0)));
      // The first collection holds the left table and the second the joined table b.
      statement.accept(new JoinColumnVisitor(tables(a), tables(a.getJoin().getTable())));
      // toString brackets every identifier and prints the plain JOIN as INNER JOIN, so the
      // expected text differs from the input beyond the added qualifiers.
      assertEquals("SELECT * FROM [a] INNER JOIN [b] ON [a].[x] = [b].[y]", statement.toString());

      // Subqueries hold the columns of their select lists; z is in both and stays as it is.
      statement = SqlParser.Parse("SELECT * FROM (SELECT x, z FROM t) p JOIN (SELECT y, z FROM u) q ON x = y AND z = y").getStatement();
      SqlTable p = ((SqlSelectStatement)statement).getTables().get(0);
      // Both derived tables go in the first collection; x is found only in p's select list and y
      // only in q's, while z is in both and so cannot be tied to either.
      statement.accept(new JoinColumnVisitor(tables(p, p.getJoin().getTable()), null));
      assertEquals("SELECT * FROM (SELECT [x], [z] FROM [t]) AS [p] INNER JOIN (SELECT [y], [z] FROM [u]) AS [q] ON [p].[x] = [q].[y] AND [z] = [q].[y]",
         statement.toString());
   }

   @Test
   void tablesInsideASubqueryQualifyItsColumns() throws Exception {
      SqlStatement statement = SqlParser.Parse("SELECT * FROM (SELECT x FROM (SELECT x FROM t) WHERE x > 1) p").getStatement();
      // Works in place on the parsed statement, which is why the result is read back from
      // statement.toString().
      JoinColumnVisitor.collectNestedTables(((SqlSelectStatement)statement).getTables().get(0), null);
      assertEquals("SELECT * FROM (SELECT [NESTED_TABLE1].[x] FROM (SELECT [x] FROM [t]) AS [NESTED_TABLE1] WHERE [NESTED_TABLE1].[x] > 1) AS [p]",
         statement.toString());
   }
}
