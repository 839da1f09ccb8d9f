/*
 * Checks that DialectSqlBuilder renders a statement with its dialect's rebuild options, or with
 * SQLite's when the dialect has none. select builds, without parsing, the tree for SELECT a FROM t
 * WHERE b = @p1. The first test gives the builder backtick quoting and a ':' parameter prefix and
 * builds through a clone. The second test changes the prefix on a builder that uses the defaults,
 * and checks that the shared SQLite options are left alone.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import cdata.sql.ComparisonType;
import cdata.sql.Dialect;
import cdata.sql.RebuildOptions;
import cdata.sql.SqlBuilder;
import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlCriteria;
import cdata.sql.SqlGeneralColumn;
import cdata.sql.SqlSelectStatement;
import cdata.sql.SqlTable;
import cdata.sql.SqlValueExpression;
import org.junit.jupiter.api.Test;

class DialectSqlBuilderTest {
   /**
    * The tree is built by hand, so the output below shows only what the builder and its options
    * produce.
    */
   private static SqlSelectStatement select() {
      SqlSelectStatement select = new SqlSelectStatement(null);
      SqlCollection<SqlColumn> columns = new SqlCollection<SqlColumn>();
      columns.add(new SqlGeneralColumn("a"));
      select.setColumns(columns);
      select.setTable(SqlTable.createBuilder("t").build());
      // The right side is the text @p1, which the builder writes as a parameter marker in the
      // dialect's style.
      select.setCriteria(new SqlCriteria(new SqlGeneralColumn("b"), ComparisonType.EQUAL, new SqlValueExpression("@p1")));
      return select;
   }

   @Test
   void buildsWithTheDialectsOptions() throws Exception {
      RebuildOptions options = new RebuildOptions("`", "`");
      options.setParameterPrefix(":");
      // Only getRebuildOptions is overridden, so the options come from the dialect and not from
      // the builder.
      Dialect dialect = new Dialect() {
         @Override
         public RebuildOptions getRebuildOptions() {
            return options;
         }
      };
      // Building from the clone checks that the dialect and its options carry over to the copy.
      SqlBuilder builder = new DialectSqlBuilder(dialect).clone();
      builder.setStatement(select());
      // The identifiers take the backticks, and the '@' prefix of @p1 is replaced by ':'.
      assertEquals("SELECT `a` FROM `t` WHERE `b` = :p1", builder.build());
   }

   @Test
   void withoutOptionsBuildsWithACloneOfTheSqliteOnes() throws Exception {
      SqlBuilder builder = new DialectSqlBuilder(new Dialect());
      // With no dialect options, identifiers take double quotes and @p1 is kept as written.
      assertEquals("SELECT \"a\" FROM \"t\" WHERE \"b\" = @p1", builder.build(select()));
      builder.getBuildOptions().setParameterPrefix("?");
      // A '?' prefix drops the parameter name entirely, leaving a bare question mark.
      assertEquals("SELECT \"a\" FROM \"t\" WHERE \"b\" = ?", builder.build(select()));
      // The shared SQLite options still have no prefix, so the change above went only to the
      // builder's own copy.
      assertNull(RebuildOptions.SQLite.getParameterPrefix());
   }
}
