/*
 * Tests the metadata builder that types a statement's result columns, including * expansion,
 * subqueries, CTEs and PIVOT or UNPIVOT tables. Also tests the rewriter that relabels a source
 * result set to match the select as written. Each test works on a fresh SQLite file with table
 * people(id, name, age), reached through a connection stub backed by a properties table.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import cdata.sql.IDataAccess;
import cdata.sql.ILogger;
import cdata.sql.IResultSet;
import cdata.sql.MetaInfo;
import cdata.sql.QueryParameterCollection;
import cdata.sql.SQLQuery;
import cdata.sql.PIVOTType;
import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlExpression;
import cdata.sql.SqlFormulaColumn;
import cdata.sql.SqlGeneralColumn;
import cdata.sql.SqlPIVOT;
import cdata.sql.SqlParser;
import cdata.sql.SqlSelectStatement;
import cdata.sql.SqlTable;

import java.nio.file.Path;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ColumnResolverTest {
   @TempDir
   Path dir;
   private ConnectionContext connection;

   @BeforeEach
   void open() throws Exception {
      Hashtable properties = new Hashtable();
      properties.put("providername", "org.sqlite.JDBC");
      properties.put("connectionstring", "jdbc:sqlite:" + dir.resolve("c.db"));
      // Connection stub whose properties live in the hashtable above; it has no logger.
      connection = new ConnectionContext() {
         public String getConnectionProperty(String name) {
            return (String) properties.get(name);
         }

         public void setConnectionProperty(String name, String value) {
            properties.put(name, value);
         }

         public ILogger getLogger() {
            return null;
         }

         public String[] listConnectionPropertyNames() {
            return (String[]) properties.keySet().toArray(new String[0]);
         }
      };
      // The data access reads the same properties, so it opens the SQLite file named in the
      // connection string.
      SQLiteDataAccess access = new SQLiteDataAccess(new CsvConnectionOptions(properties, null));
      connection.setDefaultDataAccess(access);
      access.connect();
      access.executeQuery(access.createStatement(new SQLQuery(SqlParser.Parse(
            "CREATE TABLE people (id INTEGER, name TEXT, age INTEGER)"), 1)), new QueryParameterCollection(), 0);
   }

   /**
    * Lists each result column as tableAlias.columnAlias:type. A column with no table alias prints
    * as null.
    */
   private List<String> columns(String sql) throws Exception {
      List<String> result = new ArrayList<>();
      for (MetaInfo info : new ColumnMetaBuilder(connection, SqlParser.Parse(sql).getStatement()).getAllMetaInfos()) {
         result.add(info.getTableAlias() + "." + info.getColumnAlias() + ":" + info.getDataType());
      }
      return result;
   }

   @Test
   void selectListMetadataExpandsWildcardsAndTypesComputedColumns() throws Exception {
      // p.* expands to the three people columns under alias p. 1+2 is INTEGER and the
      // concatenation is VARCHAR, both without a table alias.
      assertEquals(List.of("p.id:" + Types.INTEGER, "p.name:" + Types.VARCHAR, "p.age:" + Types.INTEGER,
            "null.x:" + Types.INTEGER, "null.z:" + Types.VARCHAR),
            columns("SELECT p.*, 1+2 AS x, 'a' || name AS z FROM people p"));
      // The aggregates are typed by the engine's own functions.
      assertEquals(List.of("null.s:" + Types.INTEGER, "null.c:" + Types.INTEGER), columns("SELECT SUM(age) AS s, COUNT(*) AS c FROM people"));
      // A derived table's columns carry its alias and the inner column's type.
      assertEquals(List.of("q.k:" + Types.INTEGER), columns("SELECT q.k FROM (SELECT age AS k FROM people) q"));
   }

   /**
    * Parses a plain select, then swaps its table for a nested query over people, aliased p. That
    * query carries a PIVOT or UNPIVOT clause built from the value, the pivot column, the listed
    * items and the alias s. Each result column prints as alias:type(size).
    */
   private List<String> pivoted(PIVOTType type, SqlColumn value, String pivot, String... list) throws Exception {
      SqlExpression[] items = new SqlExpression[list.length];
      for (int i = 0; i < list.length; i++) {
         items[i] = new SqlGeneralColumn(list[i]);
      }
      SqlSelectStatement select = (SqlSelectStatement) SqlParser.Parse("SELECT * FROM t").getStatement();
      select.setTable(new SqlTable.NestedQueryBuilder(SqlParser.Parse("SELECT id, name, age FROM people").getSelect())
            .setAlias("p").setPivot(new SqlPIVOT(type, value, new SqlGeneralColumn(pivot), items, "s")).build());
      List<String> result = new ArrayList<>();
      for (MetaInfo info : new ColumnMetaBuilder(connection, select).getAllMetaInfos()) {
         result.add(info.getColumnAlias() + ":" + info.getDataType() + "(" + info.getColumnSize() + ")");
      }
      return result;
   }

   @Test
   void cteAndPivotColumnLists() throws Exception {
      assertEquals(List.of("q.name:" + Types.VARCHAR), columns("WITH q AS (SELECT name FROM people) SELECT * FROM q"));
      // The SQLite columns here report size 2000000000.
      String integer = ":" + Types.INTEGER + "(2000000000)";
      SqlCollection<SqlExpression> age = new SqlCollection<>();
      age.add(new SqlGeneralColumn("age"));
      // The aggregate columns ann and bob are INTEGER with size 10. id is neither the value nor
      // the pivot column, so it keeps its source type and size, and name disappears.
      assertEquals(List.of("id" + integer, "ann:" + Types.INTEGER + "(10)", "bob:" + Types.INTEGER + "(10)"),
            pivoted(PIVOTType.PIVOT, new SqlFormulaColumn("SUM", age), "name", "ann", "bob"));
      // PIVOT(age FOR name IN (ann, bob)) and UNPIVOT(val FOR col IN (id, age)) over id, name, age
      assertEquals(List.of("id" + integer, "ann" + integer, "bob" + integer),
            pivoted(PIVOTType.PIVOT, new SqlGeneralColumn("age"), "name", "ann", "bob"));
      // UNPIVOT keeps name, types val from the listed source columns and makes col a VARCHAR of
      // size 2000.
      assertEquals(List.of("name:" + Types.VARCHAR + "(2000000000)", "val" + integer, "col:" + Types.VARCHAR + "(2000)"),
            pivoted(PIVOTType.UNPIVOT, new SqlGeneralColumn("val"), "col", "id", "age"));
   }

   @Test
   void resultRewriterLabelsAndOrdersTheSourceColumnsAsWritten() throws Exception {
      IDataAccess access = connection.getDefaultDataAccess();
      access.executeQuery(access.createStatement(new SQLQuery(SqlParser.Parse(
            "INSERT INTO people (id, name, age) VALUES (1, 'ann', 40)"), 1)), new QueryParameterCollection(), 0);
      // The source result set has its own labels and order: n2, then name, then id.
      IResultSet source = access.executeQuery(access.createStatement(new SQLQuery(SqlParser.Parse(
            "SELECT age AS n2, name, id FROM people"), 1)), new QueryParameterCollection(), 0);
      Hashtable<String, String> renamed = new Hashtable<>();
      // Maps the alias n in the written select to the source column n2.
      renamed.put("n", "n2");
      // The rewritten set names each column by its written alias and reads the value through the
      // renamed source column: n gives age 40 and who gives name ann.
      IResultSet rs = new ResultRewriter(connection, source).rewrite(new ColumnResolver(),
            SqlParser.Parse("SELECT age AS n, name AS who FROM people").getStatement(), false, renamed).build();
      assertTrue(rs.next());
      assertEquals("people.n AS n = 40, people.who AS who = ann", rs.getMetadata()[0].getTableName() + "."
            + rs.getMetadata()[0].getColumnName() + " AS " + rs.getMetadata()[0].getColumnAlias() + " = " + rs.getValue(0)
            + ", " + rs.getMetadata()[1].getTableName() + "." + rs.getMetadata()[1].getColumnName() + " AS "
            + rs.getMetadata()[1].getColumnAlias() + " = " + rs.getValue(1));
   }

   @Test
   void anUnknownColumnIsAnError() {
      // The error message names the unknown column.
      Exception e = assertThrows(Exception.class, () -> columns("SELECT nope FROM people"));
      assertTrue(e.getMessage().contains("nope"), e.getMessage());
   }
}
