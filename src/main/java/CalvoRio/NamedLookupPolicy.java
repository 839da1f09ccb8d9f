package CalvoRio;

import cdata.sql.DbOptions;

/**
 * Whether a kind of metadata is read in full from the source once and kept under null names
 * (the kind is listed in the QueryFullMetadata option), instead of per catalog, schema and table.
 */
final class NamedLookupPolicy {
   private NamedLookupPolicy() {
   }

   public static boolean usesNamedLookup(ConnectionSettings settings, String kind) {
      String[] fullKinds = (String[]) settings.getDbOption(DbOptions.QueryFullMetadata);
      return fullKinds != null && StringUtil2.indexOf(fullKinds, kind) > -1;
   }
}
