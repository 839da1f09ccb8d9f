package CalvoRio;

import java.util.Hashtable;

/**
 * What a caller asks a data source for a connection with: properties (such as user and password)
 * that are added to, and override, the source's own.
 */
public class ConnectionRequest {
   private final Hashtable<String, String> properties;

   public ConnectionRequest(Hashtable<String, String> properties) {
      this.properties = properties;
   }

   public Hashtable<String, String> getProperties() {
      return properties;
   }
}
