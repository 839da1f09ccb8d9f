package CalvoRio;

import java.nio.file.Path;
import java.util.Hashtable;

/**
 * The connection the tests open a SQLite file database with: the sqlite-jdbc driver and the file's URL.
 */
final class SqliteConnection {
   private SqliteConnection() {
   }

   static CsvConnectionOptions create(Path file) {
      Hashtable properties = new Hashtable();
      properties.put("providername", "org.sqlite.JDBC");
      properties.put("connectionstring", "jdbc:sqlite:" + file);
      return new CsvConnectionOptions(properties, null);
   }
}
