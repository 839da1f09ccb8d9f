/*
 * Tests InformationSchemaFilter on joins of INFORMATION_SCHEMA.COLUMNS with TABLES. The filter
 * helper parses SQL, runs the filter and prints the statement. Criteria that are ANDed in the
 * WHERE clause on the left table's columns are copied into the joined subquery and into the ON
 * clause. The other shapes tested come back exactly as the parser printed them.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cdata.sql.SqlParser;

import org.junit.jupiter.api.Test;

class InformationSchemaFilterTest {
   private static String filter(String sql) throws Exception {
      return new InformationSchemaFilter(null).filter(SqlParser.Parse(sql)).getStatement().toString();
   }

   @Test
   void narrowsTheJoinsToTheTableTheWhereClauseNames() throws Exception {
      String where = " WHERE c.TABLE_NAME = 'people' AND c.TABLE_SCHEMA = 'main'";
      // The two criteria appear unqualified inside the TABLES subquery, and qualified with c, in
      // parentheses, appended to the ON clause. The WHERE clause itself is kept unchanged.
      assertEquals("SELECT * FROM [INFORMATION_SCHEMA].[COLUMNS] AS [c] INNER JOIN (SELECT * FROM [INFORMATION_SCHEMA].[TABLES]"
            + " WHERE [TABLE_NAME] = 'people' AND [TABLE_SCHEMA] = 'main') AS [t] ON [c].[TABLE_NAME] = [t].[TABLE_NAME]"
            + " AND ([c].[TABLE_NAME] = 'people' AND [c].[TABLE_SCHEMA] = 'main') WHERE [c].[TABLE_NAME] = 'people' AND [c].[TABLE_SCHEMA] = 'main'",
            filter("SELECT * FROM INFORMATION_SCHEMA.COLUMNS c JOIN (SELECT * FROM INFORMATION_SCHEMA.TABLES) t ON c.TABLE_NAME = t.TABLE_NAME" + where));
      String either = "SELECT * FROM INFORMATION_SCHEMA.COLUMNS c JOIN INFORMATION_SCHEMA.TABLES t ON c.TABLE_NAME = t.TABLE_NAME"
            + " WHERE c.TABLE_NAME = 'people' OR c.TABLE_SCHEMA = 'main'";
      // Criteria under OR, or on the joined table's columns, do not narrow the join.
      assertEquals(SqlParser.Parse(either).getStatement().toString(), filter(either));
      String joined = "SELECT * FROM INFORMATION_SCHEMA.COLUMNS c JOIN INFORMATION_SCHEMA.TABLES t ON c.TABLE_NAME = t.TABLE_NAME"
            + " WHERE t.TABLE_NAME = 'people' AND t.TABLE_SCHEMA = 'main'";
      assertEquals(SqlParser.Parse(joined).getStatement().toString(), filter(joined));
   }
}
