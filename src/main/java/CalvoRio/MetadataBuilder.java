package CalvoRio;

import cdata.sql.SqlStatement;

import java.util.Hashtable;

/**
 * A ColumnInfoResolver under the name the result sets build their default metadata source as.
 */
public class MetadataBuilder extends ColumnInfoResolver {
   public MetadataBuilder(ConnectionSettings connection, SqlStatement statement, Hashtable<String, ColumnLookup> columnLookups, boolean allowUnknown) {
      super(connection, statement, columnLookups, allowUnknown);
   }
}
