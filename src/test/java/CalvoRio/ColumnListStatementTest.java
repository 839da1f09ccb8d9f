/*
 * Runs the column-list statement on a connection backed by SQLite through an ExecModel. It runs
 * first with no table data, then after table t is created and rows for it are supplied through the
 * connection.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import cdata.sql.IResultSet;
import cdata.sql.QueryParameterCollection;
import cdata.sql.SqlTable;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A connection that holds table data for t lists its rows in the columns the source reports for t.
 */
class ColumnListStatementTest {
   @TempDir
   Path dir;

   @Test
   void listsTheTableDataInTheSourceColumns() throws Exception {
      Hashtable<String, String> properties = new Hashtable<>();
      properties.put("database", dir.resolve("c.db").toString());
      List<Row> rows = new ArrayList<>();
      // A one-element holder, so the anonymous connection returns whatever the test assigns to it
      // later.
      TableData[] data = new TableData[1];
      ConnectionContext conn = new ConnectionContext() {
         public String[] listConnectionPropertyNames() { return properties.keySet().toArray(new String[0]); }
         public String getConnectionProperty(String name) { return properties.get(name); }
         public void setConnectionProperty(String name, String value) { properties.put(name, value); }
         public cdata.sql.ILogger getLogger() { return null; }
         public TableData getTableData() { return data[0]; }
      };
      // The ExecModel wraps the SQLite access and is made the default, so statements go through
      // it.
      ExecModel engine = new ExecModel(conn, new SQLiteDataAccess(conn));
      conn.setDefaultDataAccess(engine);
      engine.connect();
      try {
         // With no table data yet, execute returns null.
         assertNull(new ColumnListStatement(conn).execute(new QueryParameterCollection()));
         new StatementFactory().createStatement(conn, 1, "CREATE TABLE t (id INT, name TEXT)").execute();
         for (String[] values : new String[][] {{"1", "a"}, {"2", "b"}}) {
            Row row = RowFactory.create();
            // Values are put with name first and id second, the reverse of the table's column
            // order.
            row.put("name", values[1]);
            row.put("id", values[0]);
            rows.add(row);
         }
         data[0] = new TableData(SqlTable.createBuilder("t").build(), rows);
         IResultSet rs = new ColumnListStatement(conn).execute(new QueryParameterCollection());
         // Columns follow the table definition, id first, whatever order the row values were put
         // in.
         assertEquals("id", rs.getMetadata()[0].getColumnName());
         List<String> read = new ArrayList<>();
         while (rs.next())
            read.add(rs.getValue(0) + ":" + rs.getValue(1));
         assertEquals(List.of("1:a", "2:b"), read);
      } finally {
         // Disconnects in finally, so the connection is closed even when an assertion fails.
         engine.disconnect();
      }
   }
}
