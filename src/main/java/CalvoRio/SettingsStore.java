package CalvoRio;

/**
 * A store of named text properties and numeric options.
 */
public interface SettingsStore {
   boolean isSupported(String name) throws Exception;

   String getProperty(String propertyName) throws Exception;

   void setOption(String key, int value) throws Exception;

   void setProperty(String key, String value) throws Exception;

   void clearProperty(String key) throws Exception;
}
