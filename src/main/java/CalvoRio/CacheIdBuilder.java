package CalvoRio;

/**
 * The id of a metadata cache: the settings that name its database and tables (cacheprovider,
 * cacheconnection, cachecatalog and cacheschema), so caches built from the same settings share
 * one id.
 */
class CacheIdBuilder {
   private static final String[] PROPERTIES = { "cacheprovider", "cacheconnection", "cachecatalog", "cacheschema" };
   private ConnectionSettings settings;

   public void setSettings(ConnectionSettings settings) {
      this.settings = settings;
   }

   public String build() {
      StringBuilder id = new StringBuilder();
      for (String name : PROPERTIES) {
         id.append(name).append('=').append(settings.getConnectionProperty(name)).append(';');
      }
      return id.toString();
   }
}
