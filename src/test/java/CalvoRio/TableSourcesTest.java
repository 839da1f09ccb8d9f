/*
 * Runs the non-plain table sources of a decomposed query against real and in-memory data. PIVOT
 * and UNPIVOT are rewritten by QueryContext.buildPivotQuery and run on a SQLite file, and UNPIVOT
 * metadata typing is checked separately. It also covers the engine's GENERATE_SERIES, STRING_SPLIT
 * over a connection-registered function, a pseudo table from a global provider, per-table parse
 * results and schema-only marks, and value binding and mappings of a QueryDefinition. Results are
 * compared through rows, so the order in which a source returns rows never matters.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import cdata.sql.ColumnInfo;
import cdata.sql.DbOptions;
import cdata.sql.IResultSet;
import cdata.sql.PIVOTType;
import cdata.sql.SQLQuery;
import cdata.sql.SqlCollection;
import cdata.sql.SqlExpression;
import cdata.sql.SqlFormulaColumn;
import cdata.sql.SqlGeneralColumn;
import cdata.sql.SqlPIVOT;
import cdata.sql.SqlParser;
import cdata.sql.SqlQueryStatement;
import cdata.sql.SqlTable;
import cdata.sql.TableInfo;

import java.nio.file.Path;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The kinds of table a decomposed query opens besides plain source tables: PIVOT and UNPIVOT
 * sources, table-valued functions, pseudo tables, and the per-table queries of a table.
 */
class TableSourcesTest {
   @TempDir
   Path dir;

   /**
    * Reads the set to its end, closes it and sorts the lines. Each line joins the row's values
    * with commas, and a null value prints as null.
    */
   private static List<String> rows(IResultSet rs) throws Exception {
      List<String> rows = new ArrayList<String>();
      while (rs.next()) {
         StringBuilder row = new StringBuilder();
         for (int i = 0; i < rs.getMetadata().length; i++) {
            row.append(i == 0 ? "" : ",").append(rs.getValue(i));
         }
         rows.add(row.toString());
      }
      rs.close();
      java.util.Collections.sort(rows);
      return rows;
   }

   /**
    * Runs one parsed statement on the given access with null parameters.
    */
   private static IResultSet run(cdata.sql.IDataAccess access, SqlParser parser) throws Exception {
      return access.executeQuery(access.createStatement(new SQLQuery(parser, 1)), null, 0);
   }

   @Test
   void pivotAndUnpivotRunAsPlainSqlOnSqlite() throws Exception {
      ConnectionContext conn = SqliteConnection.context(dir.resolve("p.db"));
      SQLiteDataAccess db = new SQLiteDataAccess(conn);
      db.connect();
      for (String sql : new String[] {"CREATE TABLE sales (id INTEGER, month TEXT, amount INTEGER)",
            "INSERT INTO sales VALUES (1, 'Jan', 10), (1, 'Jan', 5), (1, 'Feb', 7), (2, 'Feb', 3)",
            "CREATE TABLE wide (id INTEGER, jan INTEGER, feb INTEGER)", "INSERT INTO wide VALUES (1, 15, 7), (2, NULL, 3)"}) {
         db.executeQuery(db.createStatement(new SQLQuery(SqlParser.Parse(sql), 2)), null, 0);
      }
      // A per-table read first places the source result before its first row (forward-only here).
      IResultSet read = run(db, SqlParser.Parse("SELECT id FROM sales"));
      assertFalse(read.absolute(RowPosition.FIRST_ROW));
      assertTrue(read.next());
      read.close();
      QueryContext ctx = new QueryContext(conn);
      SqlCollection<SqlExpression> sum = new SqlCollection<SqlExpression>();
      sum.add(new SqlGeneralColumn("amount"));
      SqlExpression[] months = {new SqlGeneralColumn("Jan"), new SqlGeneralColumn("Feb")};
      // The equivalent of SUM(amount) FOR month IN (Jan, Feb) over sales, aliased p, with s as the
      // PIVOT's own alias.
      SqlTable pivot = SqlTable.createBuilder("sales").setAlias("p")
            .setPivot(new SqlPIVOT(PIVOTType.PIVOT, new SqlFormulaColumn("SUM", sum), new SqlGeneralColumn("month"), months, "s")).build();
      SqlQueryStatement src = SqlParser.Parse("SELECT * FROM sales").getSelect();
      // Receives the source's column names id, month and amount, since SELECT * does not list
      // them.
      SqlQueryStatement qry = ctx.buildPivotQuery(src, pivot, new String[] {"id", "month", "amount"});
      // Traced: id 1 sums Jan 10 + 5 = 15 and Feb 7; id 2 has no Jan row, giving null, and Feb 3.
      assertEquals(List.of("1,15,7", "2,null,3"), rows(run(db, new SqlParser(qry))));
      // Without the source's columns a PIVOT cannot be written.
      assertNull(ctx.buildPivotQuery(src, pivot, null));

      SqlExpression[] cols = {new SqlGeneralColumn("jan"), new SqlGeneralColumn("feb")};
      SqlTable unpivot = SqlTable.createBuilder("wide").setAlias("u")
            .setPivot(new SqlPIVOT(PIVOTType.UNPIVOT, new SqlGeneralColumn("amount"), new SqlGeneralColumn("month"), cols, "w")).build();
      // A null column list still works here because the source SELECT names id, jan and feb
      // itself.
      qry = ctx.buildPivotQuery(SqlParser.Parse("SELECT id, jan, feb FROM wide").getSelect(), unpivot, null);
      // One output row per listed column with a non-null value. Id 2's NULL jan is left out,
      // giving three rows, and month holds the lower-case column names.
      assertEquals(List.of("1,feb,7", "1,jan,15", "2,feb,3"), rows(run(db, new SqlParser(qry))));
      db.disconnect();
   }

   @Test
   void unpivotColumnsOfDifferentTypesAreRejected() throws Exception {
      // UNPIVOT(amount, month, jan, feb) over a source whose columns come from one result: the
      // value column takes the first column's type, and every other column must have it too.
      SqlCollection<SqlExpression> args = new SqlCollection<SqlExpression>();
      for (String name : new String[] {"amount", "month", "jan", "feb"}) {
         args.add(new SqlGeneralColumn(name));
      }
      // Runs twice: with feb INTEGER the two types agree, with feb VARCHAR they clash.
      for (int febType : new int[] {Types.INTEGER, Types.VARCHAR}) {
         // An empty result with columns jan and feb. Each column node returns this same result, so
         // the types are read from one place.
         IResultSet wide = ResultSetFactory.create(new ColumnInfo[] {new ColumnInfo("jan", Types.INTEGER, 0),
               new ColumnInfo("feb", febType, 0)}, new java.util.Vector(), 0);
         List<ExpressionNode> columns = new ArrayList<ExpressionNode>();
         for (int i = 0; i < 2; i++) {
            columns.add(new ExpressionNode(null, false) {
               public IResultSet getResult() {
                  return wide;
               }
            });
         }
         // The formula named by UNPIVOT_MARKER carries the four names. link gives it a parent node
         // whose getColumns returns the two column nodes built above.
         UnpivotColumn unpivot = new UnpivotColumn(new SqlFormulaColumn(UnpivotColumn.UNPIVOT_MARKER, "u", args), null);
         unpivot.link(null, new ExpressionNode(null, false) {
            public List<ExpressionNode> getColumns() {
               return columns;
            }
         });
         if (febType == Types.INTEGER) {
            cdata.sql.MetaInfo[] meta = unpivot.buildMetadata();
            assertEquals("amount", meta[0].getColumnName());
            assertEquals(Types.INTEGER, meta[0].getDataType());
            assertEquals("month", meta[1].getColumnName());
            assertEquals(3, meta[1].getColumnSize());
         } else {
            Exception ex = assertThrows(Exception.class, unpivot::buildMetadata);
            // The clash surfaces only when metadata is built, as an exception with this message.
            assertTrue(ex.getMessage().contains("Incomparable type of unpivot columns."), ex.getMessage());
         }
      }
   }

   @Test
   void tableFunctionsAnsweredByTheEngine() throws Exception {
      // The step is written as the expression 0 - 2, giving a countdown of 5, 3, 1. rows sorts
      // these to 1, 3, 5.
      SqlTable series = SqlParser.Parse("SELECT * FROM GENERATE_SERIES(5, 1, 0 - 2)").getSelect().getTable();
      assertTrue(BuiltInFunctions.isBuiltIn(series));
      assertEquals(List.of("1", "3", "5"), rows(BuiltInFunctionResults.execute(series.getTableValueFunction())));
      // The lower-case name is also recognised, and a NULL bound gives no rows rather than an
      // error.
      assertEquals(List.of(), rows(BuiltInFunctionResults.execute(
            SqlParser.Parse("SELECT * FROM generate_series(1, NULL)").getSelect().getTable().getTableValueFunction())));
      // A step of 0 throws.
      assertThrows(Exception.class, () -> BuiltInFunctionResults.execute(
            SqlParser.Parse("SELECT * FROM GENERATE_SERIES(1, 3, 0)").getSelect().getTable().getTableValueFunction()));

      // The text is a call of a function registered on the connection; the separator is matched
      // without case unless the connection is case sensitive.
      CsvConnectionOptions conn = new CsvConnectionOptions(new Hashtable(), null);
      // STRING_SPLIT's argument is a call of TOKENIZE, so that function is registered on this
      // connection. The results show it yields bXcxd here, the part after the semicolon.
      conn.registerFunction(new TokenizeFunction());
      SqlParser split = SqlParser.Parse("SELECT * FROM STRING_SPLIT(TOKENIZE('a;bXcxd', ';', 2), 'x')");
      LocalFunctionAccess access = new LocalFunctionAccess(conn, new LocalTableFunction(conn, conn.getFunctionContext()));
      // LocalTableFunction does not claim GENERATE_SERIES, which the engine's built-ins answer.
      assertFalse(LocalTableFunction.supports(series));
      assertEquals(List.of("b", "c", "d"), rows(run(access, split)));
      assertEquals(List.of("b", "\u0130a"), rows(run(access, SqlParser.Parse("SELECT * FROM STRING_SPLIT('\u0130aXb', 'x')"))));
      // The option changes the connection, and a new access is built on it. Now only the
      // lower-case x splits bXcxd, giving bXc and d.
      conn.getDbOptions().config(DbOptions.CaseSensitive, true);
      access = new LocalFunctionAccess(conn, new LocalTableFunction(conn, conn.getFunctionContext()));
      assertEquals(List.of("bXc", "d"), rows(run(access, split)));
      // With 2 as the last argument the result has its metadata, a single column named value, but
      // no rows.
      IResultSet schema = access.executeQuery(access.createStatement(new SQLQuery(split, 1)), null, 2);
      assertEquals("value", schema.getMetadata()[0].getColumnName());
      assertFalse(schema.next());
      // Without a LocalTableFunction this access throws even on a plain table query.
      assertThrows(Exception.class, () -> run(new LocalFunctionAccess(conn, null), SqlParser.Parse("SELECT * FROM t")));
   }

   @Test
   void pseudoTableIsTheConfiguredProvidersTable() throws Exception {
      // With no provider configured yet, dual is not a pseudo table.
      assertFalse(PseudoTables.isPseudoTable("dual"));
      ColumnInfo[] columns = {new ColumnInfo("dummy", Types.VARCHAR, 0)};
      // The provider is a global default, so the finally block clears it and later tests see none.
      GlobalSettings.defaults.config(DbOptions.PseudoTableProvider, new PseudoTables.Provider() {
         public TableInfo getTableInfo() {
            return new TableInfo(null, null, "DUAL", "TABLE", null, null, false, (List<String>) null);
         }

         public IResultSet getResultSet() {
            return ResultSetFactory.create(columns, new java.util.Vector(List.of(new java.util.Vector(List.of("x")))), 0);
         }
      });
      try {
         // The provider's table is named DUAL, and a table named dual in lower case still matches.
         assertTrue(PseudoTables.isPseudoTable(SqlTable.createBuilder("dual").build()));
         assertEquals(List.of("x"), rows(PseudoTables.getResultSet()));
         // emptyResult carries the provider's column array with no rows.
         IResultSet empty = PseudoTables.emptyResult();
         assertArrayEquals(columns, empty.getMetadata());
         assertFalse(empty.next());
      } finally {
         GlobalSettings.defaults.config(DbOptions.PseudoTableProvider, null);
      }
   }

   @Test
   void perTableQueriesAndSchemaOnlyParents() throws Exception {
      QueryContext ctx = new QueryContext(new CsvConnectionOptions(new Hashtable(), null));
      SqlTable t = SqlTable.createBuilder("people").setAlias("p").build();
      // This parse yields one SELECT DISTINCT * on the table, keeping alias p, not marked
      // schema-only.
      ParsedQuery parsed = ctx.parse(true, false, t);
      SqlQueryStatement select = parsed.getParsers()[0].getSelect();
      assertTrue(select.isDistinct() && select.isAsteriskQuery());
      assertEquals("p", select.getTable().getAlias());
      assertFalse(parsed.isSchemaOnly());

      // Planned texts replace that default: two texts give two parsers. The later call with the
      // flags reversed and an empty text gives a schema-only result.
      ctx.setPlannedQueries(t, new String[] {"SELECT a FROM people WHERE a = 1", "SELECT a FROM people WHERE a = 2"}, true, false);
      assertEquals(2, ctx.parse(false, false, t).getParsers().length);
      ctx.setPlannedQueries(t, new String[] {""}, false, true);
      assertTrue(ctx.parse(false, false, t).isSchemaOnly());

      SqlTable sub = new SqlTable.NestedQueryBuilder(SqlParser.Parse("SELECT 1").getSelect()).setAlias("s").build();
      // A table gets a schema-only parent once the context is set schema-only. The nested query
      // sub counts only after markSubQuery.
      assertFalse(ctx.hasSchemaOnlyParent(t));
      ctx.setSchemaOnly(true);
      assertTrue(ctx.hasSchemaOnlyParent(t));
      assertFalse(ctx.hasSchemaOnlyParent(sub));
      ctx.markSubQuery(sub);
      assertTrue(ctx.hasSchemaOnlyParent(sub));
   }

   @Test
   void correlatedValuesAndMappingsOfADefinition() throws Exception {
      CsvConnectionOptions conn = new CsvConnectionOptions(new Hashtable(), null);
      SqlTable t = SqlTable.createBuilder("t").build();
      GeneralColumnNode id = new GeneralColumnNode("id", t);
      // Index 1 makes id read the second value of a bound row: for a, 7 that is 7.
      id.setIndex(1);
      StatementMetadata md = new StatementMetadata(List.of(new SubqueryRef(id, t)));
      RowBuffer row = new RowBuffer();
      row.add("a");
      row.add(7);
      md.bind(row);
      assertEquals(7, md.getValue("id"));

      // Without an outer row: the enclosing run's bound value first, then its parameters.
      QueryDefinition outer = new QueryDefinition(new ConnectionStatement(conn, new SQLQuery(SqlParser.Parse("SELECT 1"), 1)),
            new SQLQuery(SqlParser.Parse("SELECT 2"), 1), new cdata.sql.QueryParameterCollection(), null);
      outer.getQueryParameters().add(new cdata.sql.QueryParameter("id", 3));
      // With no outer row bound, the value comes from the outer definition's parameter id = 3.
      md.bind(outer);
      assertEquals(3, md.getValue("id"));
      outer.setStatementMetadata(new StatementMetadata(List.of(new SubqueryRef(id, t))));
      outer.getStatementMetadata().bind(row);
      // Once the outer definition's own metadata is bound to the row, its 7 takes the place of the
      // parameter's 3.
      md.bind(outer);
      assertEquals(7, md.getValue("id"));

      // A definition made under another sees its mappings; a mapped built-in function is run here.
      QueryDefinition inner = new QueryDefinition(outer, new SQLQuery(SqlParser.Parse("SELECT * FROM GENERATE_SERIES(1, 2)"), 1), null, null);
      // inner was built on outer, so its mapping lookups reach the entry set on outer.
      outer.setTableMapping(t, new MappedEntry(null, true));
      assertTrue(inner.getMappings().lookup(t).isEnabled());
      // A fresh SqlTable with the same name t finds nothing, so matching is not by name alone.
      assertNull(outer.getMappings().lookup(SqlTable.createBuilder("t").build()));
      // The mapping runs the inner statement's GENERATE_SERIES(1, 2) here, yielding 1 and 2.
      assertEquals(List.of("1", "2"), rows(inner.getMappings().execute(inner, 0, null, conn)));
   }
}
