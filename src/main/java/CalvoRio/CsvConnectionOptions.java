package CalvoRio;

import cdata.sql.IDataConnection;
import cdata.sql.ILogger;

import java.util.Hashtable;

/**
 * A connection made of a property table. Names are looked up ignoring case; a name the table
 * lacks is read from the parent connection, when there is one, which also supplies the logger and
 * is the connection underneath this one.
 */
public class CsvConnectionOptions extends ConnectionSettings {
   private final Hashtable properties;
   private final IDataConnection parent;

   public CsvConnectionOptions(Hashtable properties, IDataConnection parent) {
      this.properties = properties == null ? new Hashtable() : properties;
      this.parent = parent;
   }

   @Override
   public String getConnectionProperty(String name) {
      Object key = findKey(name);
      if (key == null) {
         return this.parent == null ? null : this.parent.getConnectionProperty(name);
      }
      return this.properties.get(key).toString();
   }

   /**
    * Replaces the entry of that name, whatever its case; a null value removes it.
    */
   @Override
   public void setConnectionProperty(String name, String value) {
      Object key = findKey(name);
      if (key != null) {
         this.properties.remove(key);
      }
      if (value != null) {
         this.properties.put(name, value);
      }
   }

   private Object findKey(String name) {
      if (this.properties.containsKey(name)) {
         return name;
      }
      for (Object key : this.properties.keySet()) {
         if (StringUtils.equalsIgnoreCase(String.valueOf(key), name)) {
            return key;
         }
      }
      return null;
   }

   @Override
   public ILogger getLogger() {
      return this.parent == null ? null : this.parent.getLogger();
   }

   @Override
   public IDataConnection getBaseConnection() {
      return this.parent == null ? this : this.parent;
   }
}
