/*
 * Tests CsvDataConnection over a temporary folder in which each .csv file is a table named by its
 * file and headed by a line of column names. Before each test, a.csv is written with two rows and
 * a connection is opened on the folder. run executes SQL directly on that connection, and rows
 * flattens a result set into pipe-joined strings. Other cases write files and route queries
 * through an ExecModel engine that evaluates what the file source refuses. One case transfers a
 * SQLite result into CSV files.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cdata.sql.ColumnInfo;
import cdata.sql.IResultSet;
import cdata.sql.QueryParameter;
import cdata.sql.QueryParameterCollection;
import cdata.sql.SQLQuery;
import cdata.sql.SqlParser;
import cdata.sql.SqlTable;
import cdata.sql.TableInfo;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * CSV files as a source and a target: a folder of *.csv files read and written through
 * CsvDataConnection, alone and under the engine.
 */
class CsvDataConnectionTest {
   @TempDir
   Path dir;
   /**
    * Raw options shared with the connection; the transfer test puts delimiter, BOM and date-format
    * entries here after connecting and still sees them applied.
    */
   private Hashtable props;
   private CsvDataConnection csv;

   @BeforeEach
   void open() throws Exception {
      // Header id,name and rows 1,x and 2,y, ending in a newline.
      Files.writeString(dir.resolve("a.csv"), "id,name\n1,x\n2,y\n");
      props = new Hashtable();
      props.put(CsvDataConnection.CSV_FILE_PATH, dir.toString());
      csv = new CsvDataConnection(new CsvConnectionOptions(props, null), props);
      csv.connect();
   }

   private IResultSet run(String sql) throws Exception {
      return csv.executeQuery(csv.createStatement(new SQLQuery(SqlParser.Parse(sql), 1)), null, 0);
   }

   private static List<String> rows(IResultSet rs) throws Exception {
      List<String> rows = new ArrayList<String>();
      while (rs.next()) {
         StringBuilder row = new StringBuilder();
         for (int i = 0; i < rs.getColumnCount(); i++)
            row.append(i == 0 ? "" : "|").append(rs.getValue(i));
         rows.add(row.toString());
      }
      return rows;
   }

   @Test
   void folderOfFilesIsReadAsTables() throws Exception {
      TableInfo[] tables = csv.getTables(null, null, null, null);
      assertEquals(1, tables.length);
      assertEquals("a", tables[0].getTableName());
      ColumnInfo[] columns = csv.getColumns(null, null, "a", null);
      assertEquals("id", columns[0].getColumnName());
      assertEquals("name", columns[1].getColumnName());
      // Asking for NAME matches the column name regardless of case and keeps its ordinal 1.
      columns = csv.getColumns(null, null, "a", "NAME");
      assertEquals(1, columns.length);
      assertEquals(1, columns[0].getOrdinal());
      // b.csv is added after connecting; in the all-tables listing its column k comes third and
      // its ordinal restarts at 0.
      Files.writeString(dir.resolve("b.csv"), "k\n");
      assertEquals(0, csv.getColumns(null, null, null, null)[2].getOrdinal(), "each table's columns count from 0");
      assertEquals(List.of("1|x", "2|y"), rows(run("SELECT * FROM a")));
      // LIMIT is answered by the file source alone, returning the first row's name.
      assertEquals(List.of("x"), rows(run("SELECT name FROM a LIMIT 1")));
      // What a file cannot answer is refused rather than read whole.
      assertThrows(Exception.class, () -> run("SELECT name FROM a WHERE id = 2"));
      // The connection's data-access name, lower-cased, is recognised as the CSV kind; an
      // unrelated name is not.
      assertEquals(true, CsvDataConnection.isCsvDataAccess(csv.getDataAccessName().toLowerCase()));
      assertEquals(false, CsvDataConnection.isCsvDataAccess("RealDbDataAccess"));
   }

   @Test
   void singleFileIsTheOnlyTable() throws Exception {
      Files.writeString(dir.resolve("other.csv"), "k\n");
      // Pointing the path at one file narrows the tables to that file, so other.csv in the same
      // folder yields no columns.
      csv.setFilePath(dir.resolve("a.csv").toString());
      assertEquals(1, csv.getTables(null, null, null, null).length);
      assertEquals(0, csv.getColumns(null, null, "other", null).length);
      // A table of the folder outside the file is not written over.
      assertThrows(Exception.class, () -> run("CREATE TABLE other (z VARCHAR)"));
      assertEquals("k\n", Files.readString(dir.resolve("other.csv")));
   }

   @Test
   void insertFollowsTheHeaderAndStartsANewLine() throws Exception {
      // The file has no trailing newline, so the insert must start a new line. Values land in
      // header order whatever the INSERT's column order, and the parameter holding a comma is
      // quoted.
      Files.writeString(dir.resolve("a.csv"), "id,name\n1,x");
      QueryParameterCollection params = new QueryParameterCollection();
      params.add(new QueryParameter("@n", "z,w"));
      csv.executeQuery(csv.createStatement(new SQLQuery(SqlParser.Parse("INSERT INTO a (name, id) VALUES (@n, '3')"), 1)), params, 0);
      assertEquals("id,name\n1,x\n3,\"z,w\"\n", Files.readString(dir.resolve("a.csv")));
   }

   @Test
   void engineRunsWhatTheFileCannot() throws Exception {
      // The host program's connection, as the README starts; the CSV source reads its folder from the table.
      ConnectionContext conn = SqliteConnection.context(dir.resolve("unused.db"));
      // The engine wraps the CSV source and becomes the connection's default data access, so
      // statements created on conn go through it, including the WHERE query the source alone
      // refused.
      ExecModel engine = new ExecModel(conn, new CsvDataConnection(conn, props));
      conn.setDefaultDataAccess(engine);
      engine.connect();
      assertEquals(List.of("y"), rows(new StatementFactory().createStatement(conn, 1, "SELECT name FROM a WHERE id = 2").execute()));
      assertEquals(List.of("y", "x"), rows(new StatementFactory().createStatement(conn, 1, "SELECT name FROM a ORDER BY name DESC").execute()));
      // COUNT(*) over two rows gives 2, and MAX(name) of x and y gives y.
      assertEquals(List.of("2|y"), rows(new StatementFactory().createStatement(conn, 1, "SELECT COUNT(*) AS n, MAX(name) FROM a").execute()));
      // A column the outer query reads only in a sub-query's WHERE is fetched with its rows.
      assertEquals(List.of("y"), rows(new StatementFactory().createStatement(conn, 1, "SELECT p.name FROM a p WHERE EXISTS (SELECT q.name FROM a q WHERE q.id < p.id)").execute()));
      // An untyped column still creates c.csv, and the engine's insert writes through to the file.
      new StatementFactory().createStatement(conn, 1, "CREATE TABLE c (x)").execute();
      assertEquals(1, new StatementFactory().createStatement(conn, 1, "INSERT INTO c (x) VALUES ('v')").execute().getRowsAffected());
      assertEquals("x\nv\n", Files.readString(dir.resolve("c.csv")));
      engine.disconnect();
   }

   @Test
   void createInsertAlterAndDropWriteTheFiles() throws Exception {
      run("CREATE TABLE c (x VARCHAR)");
      // One affected row is reported, and the new file holds header x and row v.
      assertEquals(1, run("INSERT INTO c (x) VALUES ('v')").getRowsAffected());
      assertEquals("x\nv\n", Files.readString(dir.resolve("c.csv")));
      // Adding a column rewrites the header and gives existing rows an empty value for it.
      run("ALTER TABLE c ADD y VARCHAR");
      assertEquals("x,y\nv,\n", Files.readString(dir.resolve("c.csv")));
      // An existing file is not written over; a missing table is an error unless IF EXISTS.
      assertThrows(Exception.class, () -> run("CREATE TABLE c (z VARCHAR)"));
      run("DROP TABLE c");
      assertEquals(false, Files.exists(dir.resolve("c.csv")));
      assertThrows(Exception.class, () -> run("DROP TABLE c"));
      run("DROP TABLE IF EXISTS c");
   }

   @Test
   void transferWritesResultWithDelimiterAndBom() throws Exception {
      props.put(CsvDataConnection.DELIMITER, ";");
      props.put(CsvDataConnection.OUTPUT_BOM, "true");
      Path db = dir.resolve("s.db");
      try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db); Statement s = c.createStatement()) {
         s.executeUpdate("CREATE TABLE t (id INTEGER, name TEXT)");
         s.executeUpdate("INSERT INTO t VALUES (1, 'p'), (2, 'q')");
      }
      // A second source: a SQLite file with two rows, whose result set is transferred into a new
      // table b.
      SQLiteDataAccess sqlite = new SQLiteDataAccess(SqliteConnection.context(db));
      sqlite.connect();
      IResultSet rs = sqlite.executeQuery(sqlite.createStatement(new SQLQuery(SqlParser.Parse("SELECT id, name FROM t"), 1)), null, 0);
      TransferResult result = csv.transferResultSet(rs, SqlTable.createBuilder("b").build(), new TransferOptions());
      sqlite.disconnect();
      assertEquals(2, result.affectedCount);
      // The output starts with a UTF-8 byte-order mark, separates fields with ;, and takes its
      // header from the result's column names.
      assertEquals("\uFEFFid;name\n1;p\n2;q\n", Files.readString(dir.resolve("b.csv"), StandardCharsets.UTF_8));
      // A second transfer appends to the table it finds; dates take the first preferred format.
      props.put(CsvDataConnection.PREFERRED_DATE_FORMATS, "yyyy-MM-dd;dd.MM.yyyy");
      // A row on the first transfer's metadata, id 3 and a timestamp; the timestamp must be
      // written in the first listed format, yyyy-MM-dd, without its time.
      Vector row = new Vector(List.of(3, java.sql.Timestamp.valueOf("2024-05-06 10:00:00")));
      csv.transferResultSet(ResultSetFactory.create(rs.getMetadata(), new Vector(List.of(row)), 0), SqlTable.createBuilder("b").build(), new TransferOptions());
      // No second header is written; the new row follows the existing ones.
      assertEquals(true, Files.readString(dir.resolve("b.csv")).endsWith("\n2;q\n3;2024-05-06\n"));
      // A column name holding a closing bracket is written as it is.
      ColumnInfo[] bracketed = { new ColumnInfo("x]y", java.sql.Types.VARCHAR, 0) };
      csv.transferResultSet(ResultSetFactory.create(bracketed, new Vector(List.of(new Vector(List.of("v")))), 0), SqlTable.createBuilder("d").build(), new TransferOptions());
      assertEquals("\uFEFFx]y\nv\n", Files.readString(dir.resolve("d.csv"), StandardCharsets.UTF_8));
   }

   @Test
   void missingFolderFailsToConnect() {
      csv.setFilePath(dir.resolve("none").toString());
      // A folder that does not exist fails at connect with ConnectionTestException.
      assertThrows(ConnectionTestException.class, () -> csv.connect());
   }
}
