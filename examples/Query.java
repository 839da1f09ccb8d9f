import CalvoRio.CsvConnectionOptions;
import CalvoRio.ExecModel;
import CalvoRio.SQLiteDataAccess;
import CalvoRio.QueryExecutor;
import cdata.sql.ColumnInfo;
import cdata.sql.IResultSet;
import cdata.sql.QueryParameterCollection;
import cdata.sql.SqlParser;

import java.util.Hashtable;

/**
 * Runs one SQL statement through the engine on a SQLite file database and prints the column names
 * and the rows, tab-separated. Usage: java -cp CLASSPATH examples/Query.java DATABASE "SQL"
 */
public class Query {
  public static void main(String[] args) throws Exception {
    Hashtable properties = new Hashtable();
    properties.put("providername", "org.sqlite.JDBC");
    properties.put("connectionstring", "jdbc:sqlite:" + args[0]);
    CsvConnectionOptions conn = new CsvConnectionOptions(properties, null);
    SQLiteDataAccess source = new SQLiteDataAccess(conn);
    ExecModel engine = new ExecModel(conn, source);
    conn.setDefaultDataAccess(engine);
    engine.connect();
    IResultSet rs = new QueryExecutor(SqlParser.Parse(args[1]), new QueryParameterCollection()).execute(engine);
    ColumnInfo[] columns = rs.getMetadata();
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
    rs.close();
    engine.disconnect();
  }
}
