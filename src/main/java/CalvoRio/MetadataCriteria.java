package CalvoRio;

import cdata.sql.DbOptions;

/**
 * How criteria on a metadata system table are handed to the connection. A connection that
 * filters metadata at its source (SupportMetaQueryFilter) takes one value per criterion for
 * every kind of metadata call (Tables, Columns, ...); otherwise each value is asked for in turn.
 */
public class MetadataCriteria {
  public static boolean requiresSingleValue(BaseConnection connection, String kind) {
    return connection.getBooleanOption(DbOptions.SupportMetaQueryFilter, false);
  }
}
