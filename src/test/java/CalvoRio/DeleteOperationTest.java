/*
 * Checks DELETE and UPDATE run through DeleteOperation and QueryWriteOperation against a SQLite
 * file. Each test first creates table p with id as primary key and three rows, with plain SQLite
 * access as the connection's default data access. Statements run through run, which wires an
 * operation to the connection and a parsed statement and then executes it. Row counts are read
 * back with a COUNT(*) query through SelectStatement. The connection is closed after each test.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cdata.sql.DbOptions;
import cdata.sql.IResultSet;
import cdata.sql.SqlParser;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Key-based DELETE and UPDATE (DeleteOperation over QueryWriteOperation) on a SQLite file database.
 */
class DeleteOperationTest {
   @TempDir
   Path dir;
   private ConnectionContext conn;
   private SQLiteDataAccess access;

   @BeforeEach
   void open() throws Exception {
      conn = SqliteConnection.context(dir.resolve("d.db"));
      access = new SQLiteDataAccess(conn);
      // The SQLite access serves the connection directly here, with no ExecModel in between.
      conn.setDefaultDataAccess(access);
      access.connect();
      // id is the primary key, which gives the key-based delete a column to identify rows by.
      run(new DefaultStatement(), "CREATE TABLE p (id INTEGER PRIMARY KEY, name TEXT, age INTEGER)");
      // The ages 40, 35 and 20 split the rows between the age > 30 filter and the rest.
      run(new DefaultStatement(), "INSERT INTO p (id, name, age) VALUES (1, 'bo', 40), (2, 'al', 35), (3, 'cy', 20)");
   }

   @AfterEach
   void close() throws Exception {
      access.disconnect();
   }

   /**
    * The source must be set before execute, and the parser carries the parsed SQL the operation
    * works on.
    */
   private IResultSet run(StatementBase stmt, String sql) throws Exception {
      stmt.setSource(conn);
      stmt.setParser(SqlParser.Parse(sql));
      stmt.setState(1);
      return stmt.execute();
   }

   private int count() throws Exception {
      IResultSet rs = run(new SelectStatement(), "SELECT COUNT(*) FROM p");
      rs.next();
      // COUNT(*) comes back as some Number subtype, so it is cast to Number, not to a fixed boxed
      // type.
      return ((Number) rs.getValue(0)).intValue();
   }

   @Test
   void deletesTheMatchingRowsByKey() throws Exception {
      // Ages 40 ('bo') and 35 ('al') pass age > 30, so two rows go and only 'cy' stays.
      assertEquals(2, run(new DeleteOperation(), "DELETE FROM p WHERE age > 30").getRowsAffected());
      assertEquals(1, count());
      // Only 'cy' is left and matches, so the update reports one row.
      assertEquals(1, run(new QueryWriteOperation(), "UPDATE p SET age = 21 WHERE name = 'cy'").getRowsAffected());
   }

   @Test
   void deletesAllRowsAtOnceWhenTheSourceSupportsIt() throws Exception {
      // With this option on, a DELETE with no WHERE removes every row in one go; here 3 of 3.
      conn.getDbOptions().config(DbOptions.SupportDeleteAll, true);
      assertEquals(3, run(new DeleteOperation(), "DELETE FROM p").getRowsAffected());
      assertEquals(0, count());
   }

   @Test
   void deletesThroughASubqueryOfOneColumnOnly() throws Exception {
      run(new DefaultStatement(), "CREATE TABLE gone (who TEXT)");
      run(new DefaultStatement(), "INSERT INTO gone (who) VALUES ('al'), ('cy')");
      // The parsed DELETE has no WHERE; its rows instead come from a SELECT attached below.
      SqlParser parser = SqlParser.Parse("DELETE FROM p");
      // The subquery's single column is aliased name, matching p.name, so the rows of p whose name
      // is 'al' or 'cy' are the ones removed.
      parser.getDelete().setSelect((cdata.sql.SqlSelectStatement) SqlParser.Parse("SELECT who AS name FROM gone").getStatement());
      DeleteOperation delete = new DeleteOperation();
      delete.setSource(conn);
      delete.setParser(parser);
      // 'al' and 'cy' go; 'bo' stays.
      assertEquals(2, delete.execute().getRowsAffected());
      assertEquals(1, count());
      // With this option on, the same subquery delete is also expected to work when it does not go
      // by key.
      conn.getDbOptions().config(DbOptions.AllowOptimizeDeletesWithoutKey, true);
      run(new DefaultStatement(), "INSERT INTO gone (who) VALUES ('bo')");
      DeleteOperation noKey = new DeleteOperation();
      noKey.setSource(conn);
      // The same parser, with its attached SELECT, is reused by a new operation; now only 'bo' is
      // in both tables.
      noKey.setParser(parser);
      assertEquals(1, noKey.execute().getRowsAffected());
      assertEquals(0, count());

      // A subquery with two columns does not say which single column to match, so the delete below
      // must fail.
      parser.getDelete().setSelect((cdata.sql.SqlSelectStatement) SqlParser.Parse("SELECT who, who FROM gone").getStatement());
      DeleteOperation two = new DeleteOperation();
      two.setSource(conn);
      two.setParser(parser);
      assertThrows(Exception.class, two::execute);
   }
}
