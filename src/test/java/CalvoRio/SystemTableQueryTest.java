/*
 * Checks that the system tables sys_tablecolumns and sys_tables are answered from a SQLite
 * source's own table metadata. It also checks that sys_datatypes gives a null result and that
 * unknown columns or conditions raise errors. Each test starts from a new database file in a
 * temporary directory holding three tables. The query helper first strips the catalog and schema
 * prefix with QueryRewriter.removeImports, then runs the statement through QueryEvaluator and
 * renders each row as name=value pairs.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import cdata.sql.IResultSet;
import cdata.sql.QueryParameter;
import cdata.sql.QueryParameterCollection;
import cdata.sql.SQLQuery;
import cdata.sql.SqlParser;

import java.nio.file.Path;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SystemTableQueryTest {
   @TempDir
   Path dir;
   private ConnectionContext connection;

   @BeforeEach
   void open() throws Exception {
      connection = SqliteConnection.context(dir.resolve("s.db"));
      SQLiteDataAccess access = new SQLiteDataAccess(connection);
      connection.setDefaultDataAccess(access);
      access.connect();
      // Two columns for people, one for pets, and two VARCHAR columns whose lengths 9 and 10 sort
      // differently as text than as numbers.
      for (String sql : new String[] {"CREATE TABLE people (id INTEGER, name TEXT)", "CREATE TABLE pets (id INTEGER)", "CREATE TABLE codes (a VARCHAR(9), b VARCHAR(10))"}) {
         access.executeQuery(access.createStatement(new SQLQuery(SqlParser.Parse(sql), 1)), new QueryParameterCollection(), 0);
      }
   }

   /**
    * Runs through QueryEvaluator rather than the SQLite access directly, so system table names are
    * resolved by the evaluator. Each row becomes col=value pairs joined by commas in column order.
    */
   private List<String> query(String sql, QueryParameter... parameters) throws Exception {
      SqlParser parser = QueryRewriter.removeImports(SqlParser.Parse(sql), connection);
      QueryParameterCollection params = new QueryParameterCollection();
      params.addAll(List.of(parameters));
      QueryDefinition definition = new QueryDefinition(new ConnectionStatement(connection, new SQLQuery(parser, 1)),
            new SQLQuery(parser, 1), params, null);
      IResultSet rs = new QueryEvaluator(connection).executeQuery(definition, params, 0);
      List<String> rows = new ArrayList<>();
      while (rs.next()) {
         StringBuilder row = new StringBuilder();
         for (int i = 0; i < rs.getMetadata().length; i++) {
            row.append(i == 0 ? "" : ",").append(rs.getMetadata()[i].getColumnName()).append("=").append(rs.getValue(i));
         }
         rows.add(row.toString());
      }
      return rows;
   }

   @Test
   void systemTablesAreAnsweredFromTheSourceMetadata() throws Exception {
      // The rewrite drops the catalog and schema parts, keeps the alias c, bracket-quotes each
      // name and leaves the parameter @t in place.
      assertEquals("SELECT [ColumnName] FROM [sys_tablecolumns] AS [c] WHERE [TableName] = @t", QueryRewriter.removeImports(
            SqlParser.Parse("SELECT ColumnName FROM CData.Sys.sys_tablecolumns c WHERE TableName = @t"), connection)
            .getStatement().toString());
      // The parameter t binds people; descending order by name puts name before id.
      assertEquals(List.of("ColumnName=name", "ColumnName=id"),
            query("SELECT ColumnName FROM CData.Sys.sys_tablecolumns WHERE TableName = @t ORDER BY ColumnName DESC",
                  new QueryParameter("t", Types.VARCHAR, "people")));
      // Integer columns sort as numbers: 10 comes after 9.
      assertEquals(List.of("ColumnName=b,Length=10", "ColumnName=a,Length=9"),
            query("SELECT ColumnName, Length FROM sys_tablecolumns WHERE TableName = 'codes' ORDER BY Length DESC"));
      // No table is named x, and of people, pets and codes only pets sorts after people as text,
      // so one row passes the OR well under the LIMIT of 5.
      assertEquals(List.of("TableName=pets,TableType=TABLE"),
            query("SELECT TableName, TableType FROM sys_tables WHERE TableName = 'x' OR TableName > 'people' LIMIT 5"));
   }

   @Test
   void otherSystemTablesGoOnAndUnknownColumnsOrConditionsAreErrors() throws Exception {
      // sys_datatypes is not answered here: executeQuery returns null for it, and null parameters
      // are accepted along the way.
      SqlParser parser = SqlParser.Parse("SELECT * FROM sys_datatypes");
      assertNull(new QueryEvaluator(connection).executeQuery(new QueryDefinition(new ConnectionStatement(connection,
            new SQLQuery(parser, 1)), new SQLQuery(parser, 1), null, null), null, 0));
      // Both an unknown column and a LIKE condition make the query throw instead of returning
      // rows.
      assertThrows(Exception.class, () -> query("SELECT Nope FROM sys_tables"));
      assertThrows(Exception.class, () -> query("SELECT * FROM sys_tables WHERE TableName LIKE 'p%'"));
   }
}
