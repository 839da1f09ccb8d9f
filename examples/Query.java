import CalvoRio.ConnectionContext;
import CalvoRio.ExecModel;
import CalvoRio.SQLiteDataAccess;
import CalvoRio.StatementFactory;
import cdata.sql.ColumnInfo;
import cdata.sql.ILogger;
import cdata.sql.IResultSet;

import java.util.Hashtable;

/**
 * Runs one SQL statement through the engine on a SQLite file database and prints the column names
 * and the rows, tab-separated (or, for a write, the rows it changed). Usage:
 * java -cp CLASSPATH examples/Query.java DATABASE "SQL"
 */
public class Query {
  public static void main(String[] args) throws Exception {
    Hashtable<String, String> properties = new Hashtable<>();
    properties.put("database", args[0]);
    ConnectionContext conn = new ConnectionContext() {
      public String[] listConnectionPropertyNames() { return properties.keySet().toArray(new String[0]); }
      public String getConnectionProperty(String name) { return properties.get(name); }
      public void setConnectionProperty(String name, String value) { properties.put(name, value); }
      public ILogger getLogger() { return null; }
    };
    SQLiteDataAccess source = new SQLiteDataAccess(conn);
    ExecModel engine = new ExecModel(conn, source);
    conn.setDefaultDataAccess(engine);
    engine.connect();
    IResultSet rs = new StatementFactory().createStatement(conn, 1, args[1]).execute();
    ColumnInfo[] columns = rs.getMetadata();
    if (columns == null || columns.length == 0) {
      System.out.println("rows affected: " + rs.getRowsAffected());
    } else {
      StringBuilder line = new StringBuilder();
      for (int i = 0; i < columns.length; i++)
        line.append(i > 0 ? "\t" : "").append(columns[i].getColumnName());
      System.out.println(line);
      while (rs.next()) {
        line.setLength(0);
        for (int i = 0; i < columns.length; i++)
          line.append(i > 0 ? "\t" : "").append(rs.getValue(i));
        System.out.println(line);
      }
    }
    rs.close();
    engine.disconnect();
  }
}
