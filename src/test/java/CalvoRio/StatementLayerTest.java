/*
 * Runs statement classes against a fresh SQLite file for each test, with a SQLiteDataAccess set as
 * the connection context's default data access. Setup makes the people table with three rows
 * through the statement classes themselves. run gives a statement its source, parser and state, in
 * that order, before executing it. The tests cover selects, row counts from writes, a multi
 * statement, pass-through text, rollback, reading properties and options, and the table-name and
 * query-kind checks.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cdata.sql.DbOptions;
import cdata.sql.IResultSet;
import cdata.sql.SqlParser;
import cdata.sql.SqlUtilities;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Statements made as StatementFactory makes them (source, parser, state) and run on a SQLite file
 * database, the connection's data access.
 */
class StatementLayerTest {
   @TempDir
   Path dir;
   private ConnectionContext conn;
   private SQLiteDataAccess access;

   @BeforeEach
   void open() throws Exception {
      conn = SqliteConnection.context(dir.resolve("s.db"));
      access = new SQLiteDataAccess(conn);
      // Statements reach the data through conn, so the access is registered on it before
      // connecting.
      conn.setDefaultDataAccess(access);
      access.connect();
      // Setup itself depends on CreateTableStatement and DefaultStatement working.
      run(new CreateTableStatement(), "CREATE TABLE people (name TEXT, age INTEGER)");
      run(new DefaultStatement(), "INSERT INTO people (name, age) VALUES ('bo', 40), ('al', 35), ('cy', 20)");
   }

   @AfterEach
   void close() throws Exception {
      // The database file sits under TempDir, so closing the connection is the only cleanup
      // needed.
      access.disconnect();
   }

   /**
    * Every statement here gets the same state value 1; the result set comes straight from execute.
    */
   private IResultSet run(StatementBase stmt, String sql) throws Exception {
      stmt.setSource(conn);
      stmt.setParser(SqlParser.Parse(sql));
      stmt.setState(1);
      return stmt.execute();
   }

   /**
    * Collects the first column of every row, then closes the result.
    */
   private static List<Object> names(IResultSet rs) throws Exception {
      List<Object> names = new ArrayList<Object>();
      while (rs.next())
         names.add(rs.getValue(0));
      rs.close();
      return names;
   }

   @Test
   void selectReturnsTheSourcesRows() throws Exception {
      // Ages are 40, 35 and 20, so age > 30 keeps bo and al, and ORDER BY name puts al first.
      assertEquals(List.of("al", "bo"), names(run(new SelectStatement(), "SELECT name FROM people WHERE age > 30 ORDER BY name")));
   }

   @Test
   void writesReportTheirRowCounts() throws Exception {
      // bo and al match age > 30; after the update they are 41 and 36, so the insert-select copies
      // the same 2 rows.
      assertEquals(2, run(new QueryWriteOperation(), "UPDATE people SET age = age + 1 WHERE age > 30").getRowsAffected());
      run(new CreateTableStatement(), "CREATE TABLE old (name TEXT)");
      assertEquals(2, run(new InsertSelectStatement(), "INSERT INTO old SELECT name FROM people WHERE age > 30").getRowsAffected());
      run(new DropStatement(), "DROP TABLE old");
      // After the drop, a lookup by the name old finds no table.
      assertEquals(0, access.getTables(null, null, "old", null).length);
   }

   @Test
   void multiStatementRunsEachInOrderAndReturnsTheLast() throws Exception {
      // These statements get a parser and a source but no setState call.
      StatementBase update = new QueryWriteOperation();
      update.setParser(SqlParser.Parse("UPDATE people SET name = 'x' WHERE age < 30"));
      StatementBase select = new SelectStatement();
      select.setParser(SqlParser.Parse("SELECT name FROM people ORDER BY age"));
      for (StatementBase s : new StatementBase[] {update, select})
         s.setSource(conn);
      // The update renames cy (age 20) to x; the select orders by age to give x, al, bo, and
      // MultiStatement returns that last result.
      assertEquals(List.of("x", "al", "bo"), names(new MultiStatement(conn, new StatementBase[] {update, select}).execute()));
   }

   @Test
   void passThroughSendsTheTextAsWritten() throws Exception {
      // The parser cannot read COLLATE; the source gets the text itself.
      SqlParser parser = SqlParser.Parse("SELECT name FROM people ORDER BY name COLLATE NOCASE DESC");
      // A null statement shows the parse failed; PassThroughStatement still runs the raw text.
      assertNull(parser.getStatement());
      StatementBase stmt = new PassThroughStatement();
      stmt.setSource(conn);
      stmt.setParser(parser);
      // NOCASE DESC sorts cy, bo, al.
      assertEquals(List.of("cy", "bo", "al"), names(stmt.execute()));
   }

   @Test
   void rollbackUndoesTheTransaction() throws Exception {
      // With autocommit off, the DELETE stays inside an open transaction that ROLLBACK can undo,
      // leaving all 3 rows.
      access.setAutoCommit(false);
      run(new DefaultStatement(), "DELETE FROM people");
      run(new RollbackStatement(), "ROLLBACK");
      assertEquals(3, names(run(new SelectStatement(), "SELECT name FROM people")).size());
   }

   @Test
   void connectionSwitchesAndOptions() throws Exception {
      // The text yes reads as true for QueryPassthrough.
      conn.setConnectionProperty("QueryPassthrough", "yes");
      assertTrue(conn.isQueryPassthrough());
      // EscapedSQL is never set, so the given default true comes back.
      assertTrue(conn.getBooleanProperty("EscapedSQL", true));
      assertFalse(conn.isPropertySet("multistatements"));
      // Options are typed: a Boolean option given as text reads as the default.
      conn.getDbOptions().config(DbOptions.SupportTransaction, "true").config(DbOptions.ParseSql, Boolean.FALSE);
      // The text "true" is not a Boolean, so the default false wins; Boolean.FALSE overrides the
      // default true.
      assertFalse(conn.getBooleanOption(DbOptions.SupportTransaction, false));
      assertFalse(conn.getBooleanOption(DbOptions.ParseSql, true));
      // The context built by SqliteConnection has no dialect.
      assertNull(conn.getDialect());
   }

   @Test
   void tableNameAndQueryKinds() {
      // A #temp suffix marks a temp table and a #cache suffix does not; the cache check accepts
      // the suffix in capitals.
      assertTrue(SqlUtilities.isTempTable("orders#temp"));
      assertFalse(SqlUtilities.isTempTable("orders#cache"));
      assertTrue(SqlUtilities.isCacheTable("Orders#CACHE"));
      // SCOPE_IDENTITY() counts only as the single item of the select; a second column makes it an
      // ordinary query.
      assertTrue(SqlUtilities.isScopeIdentityQuery(SqlParser.Parse("SELECT SCOPE_IDENTITY() AS id")));
      assertFalse(SqlUtilities.isScopeIdentityQuery(SqlParser.Parse("SELECT SCOPE_IDENTITY(), 1")));
      // Catalog and schema may be null; SYS_TABLES counts as a query table, while system does not.
      assertTrue(TableNames.isDualTable(null, null, "dual"));
      assertTrue(TableNames.isQueryTable(null, null, "SYS_TABLES"));
      assertFalse(TableNames.isQueryTable(null, null, "system"));
   }
}
