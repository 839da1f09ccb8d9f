/*
 * Runs INSERT and UPDATE statements through StatementFactory against an ExecModel over a SQLite
 * database file in a temporary directory. Each test gets a new database with table t, which has an
 * autoincrement id, a name and an age. run executes one statement, and rows reads back name:age
 * pairs in id order. The tests cover multi-row VALUES, the MULTIPLE, BATCH_MANAGER and BULK insert
 * modes, column validation, the statement kind chosen by command type, and parameter binding.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cdata.sql.DbOptions;
import cdata.sql.IResultSet;
import cdata.sql.QueryParameter;
import cdata.sql.QueryParameterCollection;

import java.nio.file.Path;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * INSERT through the library's start: StatementFactory over the engine on a SQLite file database.
 */
class InsertCommandTest {
   @TempDir
   Path dir;
   private ConnectionContext conn;
   private ExecModel engine;

   @BeforeEach
   void open() throws Exception {
      conn = SqliteConnection.context(dir.resolve("i.db"));
      engine = new ExecModel(conn, new SQLiteDataAccess(conn));
      // The engine is set as the connection's default data access before connect, so statements
      // created on conn go through it.
      conn.setDefaultDataAccess(engine);
      engine.connect();
      // Creating t here gives every test the same empty table.
      run("CREATE TABLE t (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, age INT)");
   }

   @AfterEach
   void close() throws Exception {
      engine.disconnect();
   }

   private IResultSet run(String sql) throws Exception {
      // Each call builds a new statement from conn and executes it once.
      return new StatementFactory().createStatement(conn, 1, sql).execute();
   }

   private List<String> rows() throws Exception {
      // Ordering by the autoincrement id returns the rows in insert order.
      IResultSet rs = run("SELECT name, age FROM t ORDER BY id");
      List<String> rows = new ArrayList<>();
      while (rs.next())
         rows.add(rs.getValue(0) + ":" + rs.getValue(1));
      rs.close();
      return rows;
   }

   @Test
   void insertsOneRowAndAThreeRowValues() throws Exception {
      assertEquals(1, run("INSERT INTO t (name, age) VALUES ('a', 1)").getRowsAffected());
      assertEquals(3, run("INSERT INTO t (name, age) VALUES ('b', 2), ('c', 3), ('d', 4)").getRowsAffected());
      assertEquals(List.of("a:1", "b:2", "c:3", "d:4"), rows());
   }

   @Test
   void rowByRowAndBatchModesInsertEachRow() throws Exception {
      // The option is set on the connection, so later statements on it use the chosen mode.
      conn.getDbOptions().config(DbOptions.InsertOptimizationBehavior, "MULTIPLE");
      assertEquals(3, run("INSERT INTO t (name, age) VALUES ('b', 2), ('c', 3), ('d', 4)").getRowsAffected());
      conn.getDbOptions().config(DbOptions.InsertOptimizationBehavior, "BATCH_MANAGER");
      assertEquals(2, run("INSERT INTO t (name, age) VALUES ('e', 5), ('f', NULL)").getRowsAffected());
      assertEquals(List.of("b:2", "c:3", "d:4", "e:5", "f:null"), rows());
   }

   @Test
   void valuesWithoutAColumnListFillTheInsertableColumns() throws Exception {
      // With no column list the two values go to name and age, and the id is filled by
      // autoincrement.
      assertEquals(1, run("INSERT INTO t VALUES ('b', 2)").getRowsAffected());
      assertEquals(List.of("b:2"), rows());
   }

   @Test
   void validateInsertColumnsRejectsAMissingColumn() throws Exception {
      conn.getDbOptions().config(DbOptions.ValidateInsertColumns, new String[] {"NotExists"});
      // With NotExists configured, naming zz, which t lacks, fails with this message.
      Exception e = assertThrows(Exception.class, () -> run("INSERT INTO t (name, zz) VALUES ('a', 1)"));
      assertEquals("Column [zz] could not be inserted. This column doesn't exist.", e.getMessage());
   }

   @Test
   void factoryPicksTheStatementKind() throws Exception {
      StatementFactory factory = new StatementFactory();
      assertInstanceOf(InsertCommand.class, factory.createStatement(conn, 1, "INSERT INTO t (name) VALUES ('a')"));
      assertInstanceOf(MultiStatement.class, factory.createStatement(conn, 1, "SELECT 1; SELECT 2"));
      // Command type 4 with a call escape gives a stored-procedure statement, and the next line
      // shows a leading space still works.
      assertInstanceOf(StoredProcedureStatement.class, factory.createStatement(conn, 4, "{call sp(1)}"));
      assertInstanceOf(StoredProcedureStatement.class, factory.createStatement(conn, 4, " {call sp(1)}"));
      // A SELECT under command type 2 is rejected, and the message includes the SQL.
      Exception e = assertThrows(Exception.class, () -> factory.createStatement(conn, 2, "SELECT 1"));
      assertEquals("Invalid statement for the command type specified. SELECT 1", e.getMessage());
   }

   @Test
   void updateByKeyBindsTheSetParameterWithTheKeys() throws Exception {
      run("INSERT INTO t (name, age) VALUES ('a', 1), ('b', 2), ('c', 3)");
      QueryParameterCollection params = new QueryParameterCollection();
      params.add(new QueryParameter("@a", Types.INTEGER, 9));
      // The named parameter @a binds to the SET value. Rows b and c match age > 1, so 2 rows
      // change.
      assertEquals(2, new StatementFactory().createStatement(conn, 1, "UPDATE t SET age = @a WHERE age > 1").execute(params).getRowsAffected());
      assertEquals(List.of("a:1", "b:9", "c:9"), rows());
      params = new QueryParameterCollection();
      // Unnamed parameters bind in order, 7 to the SET placeholder and 3 to the id, so only row c,
      // whose id is 3, changes.
      params.add(new QueryParameter("", Types.INTEGER, 7));
      params.add(new QueryParameter("", Types.INTEGER, 3));
      assertEquals(1, new StatementFactory().createStatement(conn, 1, "UPDATE t SET age = ? WHERE id = ?").execute(params).getRowsAffected());
      assertEquals(List.of("a:1", "b:9", "c:7"), rows());
   }

   /**
    * The rows are staged in the connection's local store, which the copy into the source reads;
    * the staging table is dropped, never the source's table of the same name.
    */
   @Test
   void bulkInsertStagesLocallyAndNeverDropsTheTable() throws Exception {
      run("INSERT INTO t (name, age) VALUES ('a', 1)");
      conn.getDbOptions().config(DbOptions.InsertOptimizationBehavior, "BULK");
      assertEquals(2, run("INSERT INTO t (name, age) VALUES ('b', 2), ('c', 3)").getRowsAffected());
      // The bulk table manager is asked about the staging name, not about t.
      assertFalse(conn.getBulkTableManager().tableExists("t#TEMP"));
      // The row inserted before the bulk insert survives, so t itself was not dropped and
      // recreated.
      assertEquals(List.of("a:1", "b:2", "c:3"), rows());
   }
}
