/*
 * Checks the procedure-parameter cache table against a fresh SQLite database per test. The table
 * is created before each test, rows are written through the table's insert statement with
 * positional parameters, and they are read back and deleted per procedure. A read fails once an
 * entry's creation time is older than the expire time.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import cdata.sql.IResultSet;
import cdata.sql.QueryParameter;
import cdata.sql.QueryParameterCollection;
import cdata.sql.SpParameterInfo;
import cdata.sql.SqlTable;

import java.nio.file.Path;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The cache table of procedure parameters in a SQLite cache database: created, written through its
 * insert, read back by procedure and deleted.
 */
class SpParamTableTest {
   @TempDir
   Path dir;
   private SQLiteDataAccess db;
   private SpParamTable table;

   @BeforeEach
   void open() throws Exception {
      db = new SQLiteDataAccess(SqliteConnection.context(dir.resolve("c.db")));
      db.connect();
      table = new SpParamTable(SqlTable.createBuilder(null, null, SpParamTable.TABLE_NAME).build());
      // Each test starts from an empty table in its own database file.
      table.createTableQuery().execute(db);
   }

   @AfterEach
   void close() throws Exception {
      db.disconnect();
   }

   /**
    * Values are bound as p0 onward in array order: index fills the first two slots, catalog and
    * schema are c and s, and created stamps the entry's age.
    */
   private void insert(int index, String proc, String name, String extraInfo, Timestamp created) throws Exception {
      Object[] values = { index, index, "id" + index, "c", "s", proc, name, 3, Types.INTEGER, 10, 10, 0, false, true,
            "INTEGER", "d", extraInfo, created };
      QueryParameterCollection parameters = new QueryParameterCollection();
      for (int i = 0; i < values.length; i++)
         parameters.add(new QueryParameter("p" + i, values[i]));
      new QueryExecutor(table.createInsertParser(), parameters).execute(db);
   }

   private SpParameterInfo[] read(String proc) throws Exception {
      // Only rows with catalog c, schema s and the given procedure are returned.
      IResultSet rs = table.createProcedureQuery("c", "s", proc).execute(db);
      try {
         return table.readParameters(rs);
      } finally {
         // The result set is closed even when readParameters throws, as it does for an expired
         // entry.
         rs.close();
      }
   }

   @Test
   void parametersRoundTripByProcedureAndAreDeleted() throws Exception {
      Timestamp now = new Timestamp(System.currentTimeMillis());
      String extra = new InfoSerializer().serialize(cdata.sql.ExtraInfo.fromList(List.of("k", "v\nw")));
      insert(1, "p", "b", extra, now);
      // Written after the index 1 row yet read first, so rows come back ordered by index.
      insert(0, "p", "a", null, now);
      insert(0, "q", "x", null, now);
      SpParameterInfo[] read = read("p");
      assertEquals(2, read.length);
      assertEquals("a", read[0].getParameterName());
      // The extra info value keeps its newline after being serialized, stored and read back.
      assertEquals("b id1 3 10 false true INTEGER v\nw", read[1].getParameterName() + " " + read[1].getId() + " "
            + read[1].getParamType() + " " + read[1].getColumnSize() + " " + read[1].getIsNullable() + " "
            + read[1].getIsRequired() + " " + read[1].getDataTypeName() + " " + read[1].getExtraInfo("k"));
      // An unknown procedure gives an empty array, not null.
      assertEquals(0, read("none").length);

      table.createDeleteQuery("c", "s", "p").execute(db);
      assertEquals(0, read("p").length);
      // Deleting p leaves the other procedure's row.
      assertEquals(1, read("q").length);
   }

   @Test
   void anEntryOlderThanTheExpireTimeIsExpired() throws Exception {
      insert(0, "p", "a", null, new Timestamp(System.currentTimeMillis() - 60000));
      assertEquals(1, read("p").length);
      // 1000 is less than the entry's 60000 millisecond age, so the next read reports it as
      // expired.
      table.setExpireTime(1000);
      EvaluationException e = assertThrows(EvaluationException.class, () -> read("p"));
      assertEquals(CacheTable.EXPIRED, e.getCode());
   }
}
