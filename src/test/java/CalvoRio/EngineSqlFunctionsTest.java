package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cdata.sql.DbOptions;
import cdata.sql.IDataConnection;
import cdata.sql.IDataStatement;
import cdata.sql.IQueryEvaluation;
import cdata.sql.IQueryEvaluationResult;
import cdata.sql.IResultSet;
import cdata.sql.QueryParameterCollection;
import cdata.sql.ResultInfo;
import cdata.sql.SQLQuery;
import cdata.sql.SqlParser;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * SQL functions the source does not run, evaluated by the engine over SQLite through the README's
 * start.
 */
class EngineSqlFunctionsTest {
   @TempDir
   Path dir;

   private CsvConnectionOptions conn;
   private ExecModel engine;

   @BeforeEach
   void open() throws Exception {
      conn = SqliteConnection.create(dir.resolve("f.db"));
      SQLiteDataAccess db = new SQLiteDataAccess(conn);
      db.connect();
      for (String sql : new String[] {"CREATE TABLE t (id INTEGER, name TEXT, d TEXT)",
            "INSERT INTO t VALUES (1, 'Robert', '2024-03-01'), (2, 'Al', '2023-12-31')"}) {
         db.executeQuery(db.createStatement(new SQLQuery(SqlParser.Parse(sql), 2)), null, 0);
      }
      engine = new ExecModel(conn, db);
      conn.setDefaultDataAccess(engine);
   }

   private String run(String sql) throws Exception {
      IResultSet rs = new QueryExecutor(SqlParser.Parse(sql), new QueryParameterCollection()).execute(engine);
      StringBuilder rows = new StringBuilder();
      while (rs.next()) {
         for (int i = 0; i < rs.getColumnCount(); i++) {
            rows.append(i == 0 ? "" : ",").append(rs.getValue(i));
         }
         rows.append(';');
      }
      return rows.toString();
   }

   /**
    * The source runs none of the query, so the engine reads the table and evaluates the functions.
    */
   @Test
   void functionsTheSourceDeclinesAreEvaluatedByTheEngine() throws Exception {
      conn.getDbOptions().config(DbOptions.QueryEvaluation, new IQueryEvaluation() {
         private IDataConnection connection;
         public void setConnection(IDataConnection c) { connection = c; }
         public IDataConnection getConnection() { return connection; }
         public IQueryEvaluationResult canExecute(SQLQuery query) { return new DefaultQueryEvaluationResult(ResultInfo.None); }
         public IQueryEvaluationResult canExecute(IDataStatement stmt) { return new DefaultQueryEvaluationResult(ResultInfo.None); }
         public IQueryEvaluationResult canExecuteCUD(SQLQuery query) { return new DefaultQueryEvaluationResult(ResultInfo.Complete); }
      });
      assertEquals("Rob,abab,61;Al,abab,365;", run("SELECT LEFT(name, 3), REPLICATE('ab', 2), DAYOFYEAR(d) FROM t ORDER BY id"));
   }
}
