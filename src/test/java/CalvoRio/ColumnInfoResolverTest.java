/*
 * Resolves the JDBC type of each select column against a SQLite table whose column metadata is
 * loaded into lookups by table name. Literals, arithmetic, concatenation and functions are typed
 * from the expression, and plain columns come from the lookup. An unknown column gives null, or a
 * wide VARCHAR when unknown columns are allowed.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import cdata.sql.ColumnInfo;
import cdata.sql.QueryParameterCollection;
import cdata.sql.SQLQuery;
import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlParser;
import cdata.sql.SqlSelectStatement;

import java.nio.file.Path;
import java.sql.Types;
import java.util.Hashtable;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Result-column metadata over table people(id INTEGER, name VARCHAR(50), age INTEGER) of a SQLite
 * file, whose columns come from the SQLite metadata.
 */
class ColumnInfoResolverTest {
   @TempDir
   Path dir;

   private ConnectionSettings settings;
   /**
    * Column metadata by table name or alias. The resolver finds only columns of tables listed
    * here.
    */
   private final Hashtable<String, ColumnLookup> lookups = new Hashtable<String, ColumnLookup>();

   @BeforeEach
   void open() throws Exception {
      Hashtable properties = new Hashtable();
      properties.put("connectionstring", "jdbc:sqlite:" + dir.resolve("p.db"));
      settings = new CsvConnectionOptions(properties, null);
      SQLiteDataAccess access = new SQLiteDataAccess(settings);
      access.connect();
      access.executeQuery(access.createStatement(new SQLQuery(SqlParser.Parse("CREATE TABLE people (id INTEGER, name VARCHAR(50), age INTEGER)"), 1)), new QueryParameterCollection(), 0);
      // Loads the people columns from SQLite metadata once the table exists.
      lookups.put("people", new ColumnLookup(access.getColumns(null, null, "people", null)));
      // Registers DATEFROMPARTS so the resolver can type it as DATE.
      settings.registerFunction(new DateFromPartsFunction());
   }

   private ColumnInfo[] resolve(String sql, boolean allowUnknown) throws Exception {
      SqlSelectStatement select = (SqlSelectStatement) SqlParser.Parse(sql).getSelect();
      ColumnInfoResolver resolver = new ColumnInfoResolver(settings, select, lookups, allowUnknown);
      SqlCollection<SqlColumn> columns = select.getColumns();
      ColumnInfo[] infos = new ColumnInfo[columns.size()];
      for (int i = 0; i < infos.length; i++) {
         // The first argument is null in every call here.
         infos[i] = resolver.getColumnInfo(null, columns.get(i));
      }
      return infos;
   }

   @Test
   void typesEachKindOfSelectColumn() throws Exception {
      ColumnInfo[] infos = resolve("SELECT 1, name, age + 1.5, name || 'x', DATEFROMPARTS(2020, 1, 2), NOSUCHFN(id), zzz FROM people", false);
      assertEquals(Types.INTEGER, infos[0].getDataType());
      assertEquals(10, infos[0].getColumnSize());
      assertEquals(Types.VARCHAR, infos[1].getDataType());
      // An INTEGER plus a decimal literal becomes DOUBLE.
      assertEquals(Types.DOUBLE, infos[2].getDataType());
      assertEquals(Types.VARCHAR, infos[3].getDataType());
      assertEquals(Types.DATE, infos[4].getDataType());
      // A function the resolver does not know falls back to VARCHAR.
      assertEquals(Types.VARCHAR, infos[5].getDataType());
      // With unknown columns not allowed, zzz resolves to null.
      assertNull(infos[6]);
   }

   @Test
   void unknownColumnsAndJoins() throws Exception {
      ColumnInfo unknown = resolve("SELECT zzz FROM people", true)[0];
      assertEquals(Types.VARCHAR, unknown.getDataType());
      assertEquals(2000, unknown.getColumnSize());
      // Allowing unknowns does not help when the table itself is not in the lookups.
      assertNull(resolve("SELECT zzz FROM other", true)[0]);

      ColumnInfo shared = lookups.get("people").getInfo("id");
      // A plain column returns the lookup's own ColumnInfo object.
      assertSame(shared, resolve("SELECT id FROM people", false)[0]);
      // Registers the alias p so p.id can be looked up.
      lookups.put("p", lookups.get("people"));
      ColumnInfo joined = resolve("SELECT p.id FROM people p JOIN people q ON p.id = q.id", false)[0];
      // Under a join the result is a different object from the shared one, but it keeps its
      // INTEGER type.
      assertNotSame(shared, joined);
      assertEquals(Types.INTEGER, joined.getDataType());
   }
}
