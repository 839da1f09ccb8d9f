package CalvoRio;

/**
 * Which kinds of metadata MetadataCacheDataAccess keeps in the cache; the others go to the source.
 */
class CacheSettings {
   public boolean cacheCatalogs;
   public boolean cacheSchemas;
   public boolean cacheTables;
   public boolean cacheViews;
   public boolean cacheColumns;
   public boolean cacheProcedures;
   public boolean cacheFunctions;
   public boolean cacheProcedureParameters;
   public boolean cacheFunctionParameters;
   public boolean cacheIndexes;
}
