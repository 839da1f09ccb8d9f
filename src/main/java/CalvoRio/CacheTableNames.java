package CalvoRio;

/**
 * The cache table configured for each kind of metadata (CacheConfigReader.read); null for the
 * default table.
 */
class CacheTableNames {
   public String catalogs;
   public String schemas;
   public String tables;
   public String views;
   public String columns;
   public String procedures;
   public String procedureParameters;
   public String indexes;
}
