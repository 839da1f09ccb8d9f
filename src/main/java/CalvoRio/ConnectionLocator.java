package CalvoRio;

/**
 * Where a script source's extra libraries are found: the bin path, with its settings.
 */
public class ConnectionLocator {
   private final String name;
   private final String binPath;
   private final SettingsHolder settings;
   private final int flags;

   public ConnectionLocator(String name, String binPath, SettingsHolder settings, int flags) {
      this.name = name;
      this.binPath = binPath;
      this.settings = settings;
      this.flags = flags;
   }

   public String getBinPath() {
      return this.binPath;
   }
}
