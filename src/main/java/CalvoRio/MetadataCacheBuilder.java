package CalvoRio;

/**
 * Makes the metadata cache of a connection: its tables in the cache database the cacheprovider and
 * cacheconnection properties name, under the prefix of the CacheTablePrefix property (none when
 * unset).
 */
class MetadataCacheBuilder {
   public MetadataCache build(ConnectionContext context) {
      return new MetadataCache(context, context.getConnectionProperty("CacheTablePrefix"));
   }
}
