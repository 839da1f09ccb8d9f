/*
 * Tests how updategram XML is read into SyncBlocks of commands and run through the connection's
 * batch manager on a SQLite file. Each test gets a fresh database holding table t with an
 * autoincrement id. The data access becomes the connection's default before it connects. apply
 * converts each command's typed parameters with the connection's converter and runs one batch per
 * sync block, summing the changed-row counts.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import cdata.sql.IBatchOperationMgr;
import cdata.sql.IResultSet;
import cdata.sql.QueryParameter;
import cdata.sql.QueryParameterCollection;
import cdata.sql.SQLQuery;
import cdata.sql.SqlBuilder;
import cdata.sql.SqlParser;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Updategrams read into commands and run on a SQLite file database through the connection's
 * batch manager.
 */
class UpdategramTest {
   @TempDir
   Path dir;
   private ConnectionContext conn;
   private SQLiteDataAccess access;

   @BeforeEach
   void open() throws Exception {
      // Each test gets its own u.db under a fresh temporary directory, so CREATE TABLE never meets
      // an existing t.
      conn = SqliteConnection.context(dir.resolve("u.db"));
      access = new SQLiteDataAccess(conn);
      conn.setDefaultDataAccess(access);
      access.connect();
      query("CREATE TABLE t (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, age INT)");
   }

   @AfterEach
   void close() throws Exception {
      access.disconnect();
   }

   private IResultSet query(String sql) throws Exception {
      return access.executeQuery(access.createStatement(new SQLQuery(SqlParser.Parse(sql), 1)), new QueryParameterCollection(), 0);
   }

   /**
    * Opening root tag with the updg prefix declared; each test appends its sync blocks and the
    * closing tag.
    */
   private static final String NS = "<ROOT xmlns:updg='urn:schemas-microsoft-com:xml-updategram'>";

   /**
    * Runs every command of every block as UpdategramStatement queues a block, and returns the
    * total of rows changed.
    */
   private int apply(String xml) throws Exception {
      int total = 0;
      // Blocks run in document order, each as its own batch.
      for (SyncBlock sync : new Updategram(xml).getSyncBlocks()) {
         IBatchOperationMgr batch = conn.createBatchManager(null);
         for (int i = 0; i < sync.getCommandCount(); i++) {
            UpdategramCommand cmd = sync.getCommand(i);
            QueryParameterCollection params = new QueryParameterCollection();
            for (UpdategramParameter p : cmd.parameters)
               params.add(new QueryParameter(p.name, conn.getValueConverter().convertToObject(p.value, SqlTypeMap.toSqlType(p.type), 0)));
            batch.addBatch(null, SqlParser.Parse(cmd.getCommandText()), params);
         }
         // executeBatch gives a changed-row count for each queued command; for example, one insert
         // plus one update sums to 2.
         for (int n : batch.executeBatch())
            total += n;
      }
      return total;
   }

   private Object first(String sql) throws Exception {
      IResultSet rs = query(sql);
      // Moves to the first row, which the caller expects to exist, and returns its first column.
      rs.next();
      return rs.getValue(0);
   }

   @Test
   void insertsThenUpdatesInTwoSyncBlocks() throws Exception {
      // The first block inserts name a with age 1; the second pairs its before row (name a) with
      // its after row and sets age to 5.
      assertEquals(2, apply(NS + "<updg:sync><updg:after><t name='a' age='1'/></updg:after></updg:sync>"
         + "<updg:sync><updg:before><t name='a'/></updg:before><updg:after><t age='5'/></updg:after></updg:sync></ROOT>"));
      // String.valueOf makes the check hold whether age comes back as a number or as text.
      assertEquals("5", String.valueOf(first("SELECT age FROM t WHERE name = 'a'")));
   }

   @Test
   void pairsRowsByIdElseByPositionAndDeletesUnpairedBeforeRows() throws Exception {
      // x pairs across by updg:id into an UPDATE keyed by id 1; the unpaired before row becomes a
      // DELETE and the unpaired after row an INSERT, in that order.
      SyncBlock sync = new Updategram(NS + "<updg:sync><updg:before><t updg:id='x' id='1'/><t id='2'/></updg:before>"
         + "<updg:after><t name='n'/><t updg:id='x' name='m'/></updg:after></updg:sync></ROOT>").getSyncBlocks()[0];
      SqlBuilder b = SqlBuilder.createBuilder();
      assertEquals(3, sync.getCommandCount());
      // The builder's bracket quoting is turned into double quotes before comparing; the SET value
      // is the first parameter, ahead of the WHERE key.
      assertEquals("UPDATE \"t\" SET \"name\" = @p0 WHERE \"id\" = @p1", sync.getCommand(0).toSql(b).replace('[', '"').replace(']', '"'));
      assertEquals("m", sync.getCommand(0).parameters.get(0).value);
      assertEquals("DELETE FROM \"t\" WHERE \"id\" = @p0", sync.getCommand(1).toSql(b).replace('[', '"').replace(']', '"'));
      assertEquals("INSERT INTO \"t\" (\"name\") VALUES (@p0)", sync.getCommand(2).toSql(b).replace('[', '"').replace(']', '"'));
   }

   @Test
   void aFailingBatchEntryKeepsItsErrorAndTheOthersRun() throws Exception {
      IBatchOperationMgr batch = conn.createBatchManager(null);
      // The first entry names a missing table; its error stays on index 0 while the second entry
      // still inserts one row.
      batch.addBatch(null, SqlParser.Parse("INSERT INTO nosuch (a) VALUES (1)"));
      batch.addBatch(null, SqlParser.Parse("INSERT INTO t (name) VALUES ('b')"));
      int[] counts = batch.executeBatch();
      assertNotNull(batch.getBatchError(0));
      assertNull(batch.getBatchError(1));
      assertEquals(1, counts[1]);
   }
}
