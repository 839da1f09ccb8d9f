/*
 * Checks that SqlBuilder writes SQL which parses back to an equal statement tree, and that its
 * build options change how LIMIT, OFFSET and named parameters are written. The round trip parses
 * the input, builds text from the tree, parses that text again, and compares both the trees and
 * the built text with the second tree's toString. The parse helper turns a stored parse failure
 * into a test failure, so a bad round trip is reported with the text that failed rather than as a
 * null statement further on.
 */
package cdata.sql;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class SqlBuilderTest {
   /**
    * SqlParser.Parse keeps a syntax error instead of throwing it, so the stored exception must be
    * checked. The message supplier only builds its text when the assertion fails.
    */
   private static SqlStatement parse(String sql) {
      SqlParser parser = SqlParser.Parse(sql);
      assertNull(parser.getFailedParseException(), () -> sql + ": " + parser.getFailedParseException());
      return parser.getStatement();
   }

   @ParameterizedTest
   @ValueSource(strings = {
      "SELECT a, b AS x FROM t1 JOIN t2 ON t1.id = t2.id WHERE a = 1 AND (b > 2 OR c IS NULL) ORDER BY a DESC LIMIT 5",
      "SELECT 1 + 2 * 3, (1 + 2) * 3, 1 - (2 - 3), -a, -5, NOT (a = 1 OR b = 2) AND c = 3 OR d = 4, e <> 1 FROM t",
      "WITH c AS (SELECT 1 AS x) SELECT x FROM c UNION ALL SELECT 2 INTERSECT SELECT 3 ORDER BY 1 OFFSET 2 ROWS FETCH NEXT 4 ROWS ONLY",
      "(SELECT 1 UNION SELECT 2) INTERSECT (SELECT 3 EXCEPT SELECT 4)",
      "SELECT * FROM (SELECT a FROM t) q LEFT OUTER JOIN (u JOIN v ON u.a = v.a) ON q.a = u.a JOIN w ON w.b = q.b "
         + "WHERE x IN (SELECT y FROM w) AND z NOT IN (1, 2) AND NOT EXISTS (SELECT 1) AND k > ALL (SELECT m FROM n)",
      "SELECT * FROM f(1, 'a') x CROSS JOIN s.t, c..d",
      "SELECT DISTINCT a INTO t2 FROM t GROUP BY a HAVING COUNT(*) > 1",
      "SELECT COUNT(DISTINCT a), CASE WHEN a > 1 THEN 'x' ELSE 'y' END AS c, CASE a WHEN 1 THEN 2 END, CAST(a AS varchar(10)), "
         + "ROW_NUMBER() OVER (PARTITION BY a ORDER BY b NULLS LAST ROWS UNBOUNDED PRECEDING), LAG(a) IGNORE NULLS OVER (ORDER BY b) FROM t",
      "SELECT [a b], \"c\" FROM t WHERE d = 'it''s' AND e = ? AND f IN (SELECT g FROM h WHERE i = @p) AND j LIKE 'x%' ESCAPE '!' "
         + "AND k NOT LIKE :q AND l BETWEEN 1 AND 2 AND m IS NOT DISTINCT FROM n",
      "SELECT a = 1 AS b, a IS DISTINCT FROM b, DATE '2020-01-02', TIMESTAMP '2020-01-02 03:04:05', TRUE, NULL, INTERVAL '1' DAY FROM LAST",
      "UPDATE t SET a = 1, t.b = ? WHERE b = 2",
      "UPDATE t SET (a, b) = SELECT x, y FROM s",
      "INSERT INTO t (a, b) VALUES (@p0, 'x'), (?, 2)",
      "INSERT INTO t SELECT * FROM s",
      "UPSERT INTO t (a) VALUES (1)",
      "DELETE FROM t WHERE a = 1",
      "EXEC p @x = 1, 'y'",
      "{call p(1, ?)}",
      "DROP LOCAL VIEW IF EXISTS v",
      "DROP SCHEMA IF EXISTS s",
      "TRUNCATE t WITH (PARTITIONS (1, 4 TO 6))",
      "CREATE TABLE t (id integer NOT NULL AUTO_INCREMENT, name varchar(20) DEFAULT 'x', amount numeric(10, 2), PRIMARY KEY (id))",
      "ALTER TABLE t DROP COLUMN IF EXISTS c",
      "ALTER TABLE t ADD COLUMN c varchar(5)",
      "ALTER TABLE t ALTER COLUMN c int NOT NULL",
      "ALTER TABLE t RENAME TO u",
      "ALTER TABLE t RENAME COLUMN a TO b",
      "ALTER TABLE t ADD CONSTRAINT pk PRIMARY KEY (a)",
      "ALTER TABLE t ADD CHECK (a > 0)",
      "EXPLAIN (ANALYZE FORMAT=json) SELECT * FROM t",
      "USE db",
      "CREATE VIEW v AS SELECT * FROM t",
      "ALTER VIEW v AS SELECT 1",
      "CREATE SCHEMA s",
      "COMMIT",
      "NativeExecute 'select ''1'''",
      "METAQUERY 'q'"})
   void parsesBackToTheSameTree(String sql) throws Exception {
      // The first parse is of the hand-written text; every later comparison is against this tree.
      SqlStatement statement = parse(sql);
      String built = SqlBuilder.createBuilder().build(statement);
      SqlStatement again = parse(built);
      // Equal trees mean the builder kept everything the parser records. The built text is the
      // failure message, so a mismatch shows what was written.
      assertEquals(statement, again, built);
      // Building the reparsed tree's toString must give the same text as the builder's default
      // output, so the two writers agree on form, including bracketed names.
      assertEquals(built, again.toString());
   }

   @Test
   void updateFromAQueryWritesTheQueryInParentheses() throws Exception {
      // The source query has no parentheses, but the builder wraps it. Names are written in square
      // brackets.
      assertEquals("UPDATE [t] SET ([a], [b]) = (SELECT [x], [y] FROM [s])", SqlBuilder.createBuilder().build(parse("UPDATE t SET (a, b) = SELECT x, y FROM s")));
   }

   @Test
   void limitOffsetAndParametersFollowTheOptions() throws Exception {
      // One parsed statement is built several times. The options on the same builder are changed
      // between builds, so each assertion depends on the settings made before it.
      SqlStatement select = parse("SELECT a FROM t WHERE b = :p AND c = ? LIMIT 5 OFFSET 10");
      SqlBuilder builder = SqlBuilder.createBuilder();
      // With limits off, LIMIT 5 is dropped while OFFSET 10 stays. The named parameter :p is
      // rewritten with the "@" prefix, and the anonymous "?" is left as it is.
      builder.getBuildOptions().setUseLimit(false);
      builder.getBuildOptions().setParameterPrefix("@");
      assertEquals("SELECT [a] FROM [t] WHERE [b] = @p AND [c] = ? OFFSET 10", builder.build(select));
      builder.getBuildOptions().setOffsetNeedsLimit(true);
      // With limits still off, setting offsetNeedsLimit makes the builder put LIMIT -1 ahead of
      // OFFSET 10 rather than write OFFSET alone.
      assertEquals("SELECT [a] FROM [t] WHERE [b] = @p AND [c] = ? LIMIT -1 OFFSET 10", builder.build(select));
      builder.getBuildOptions().setUseLimit(true);
      builder.getBuildOptions().setUseOffset(false);
      builder.getBuildOptions().setParameterPrefix("?");
      // With limits back on and offsets off, LIMIT 5 is written and OFFSET 10 disappears. A "?"
      // prefix turns :p into a bare "?", so both parameters look alike.
      assertEquals("SELECT [a] FROM [t] WHERE [b] = ? AND [c] = ? LIMIT 5", builder.build(select));
   }
}
