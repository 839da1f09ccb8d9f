package CalvoRio;

/**
 * A named connection profile (the connection's Profile property).
 */
public class ConnectionProfile {
   private final String name;

   public ConnectionProfile(String name) {
      this.name = name;
   }

   public String getName() {
      return name;
   }
}
