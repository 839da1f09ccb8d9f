package CalvoRio;

import cdata.sql.IResultSet;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The connection the tests open a SQLite file database with, as README "Use" makes it.
 */
final class SqliteConnection {
   private SqliteConnection() {
   }

   /**
    * The connection as a host program hands it in (a ConnectionContext, which the write statements
    * need): only the database file; the SQLite source builds its own connection string from it.
    */
   static ConnectionContext context(Path file) {
      Hashtable<String, String> properties = new Hashtable<>();
      properties.put("database", file.toString());
      return new ConnectionContext() {
         @Override
         public String[] listConnectionPropertyNames() {
            return properties.keySet().toArray(new String[0]);
         }

         @Override
         public String getConnectionProperty(String name) {
            return properties.get(name);
         }

         @Override
         public void setConnectionProperty(String name, String value) {
            properties.put(name, value);
         }

         @Override
         public cdata.sql.ILogger getLogger() {
            return null;
         }
      };
   }

   /**
    * The rows of a result as "first:second" (its first two columns), and the result closed.
    */
   static List<String> pairs(IResultSet rs) throws Exception {
      List<String> rows = new ArrayList<>();
      while (rs.next())
         rows.add(rs.getValue(0) + ":" + rs.getValue(1));
      rs.close();
      return rows;
   }
}
