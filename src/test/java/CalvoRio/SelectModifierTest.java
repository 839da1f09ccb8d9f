/*
 * Checks that a select modifier hands every SELECT of a parsed statement to the next filter,
 * returns the same parser and leaves the statement text as it was. The statement has both sides of
 * a UNION and a subquery nested in an IN condition.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import cdata.sql.SqlConditionInSelect;
import cdata.sql.SqlParser;
import cdata.sql.SqlSelectStatement;
import cdata.sql.SqlSelectUnionStatement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class SelectModifierTest {

   @Test
   void everySelectOfAUnionIsModifiedAndTheParserGoesOn() throws Exception {
      String sql = "SELECT [a] FROM [t] WHERE [a] > 1 UNION SELECT [b] FROM [u] WHERE [b] IN (SELECT [c] FROM [v])";
      SqlParser parser = SqlParser.Parse(sql);
      final List<SqlSelectStatement> seen = new ArrayList<SqlSelectStatement>();
      // Built with null, this last filter only records the selects it is handed.
      SqlParserFilter last = new SqlParserFilter(null) {
         @Override
         protected void modifySelect(SqlSelectStatement select) {
            seen.add(select);
         }
      };

      assertSame(parser, new SelectModifier(last, null).filter(parser));
      SqlSelectUnionStatement union = (SqlSelectUnionStatement)parser.getStatement();
      SqlSelectStatement right = (SqlSelectStatement)union.getRight();
      // The order is the left side, then the right side, then the subquery inside the right side's
      // criteria.
      assertEquals(Arrays.asList(union.getLeft(), right, ((SqlConditionInSelect)right.getCriteria()).getRightQuery()), seen);
      assertEquals(sql, union.toString());
   }
}
