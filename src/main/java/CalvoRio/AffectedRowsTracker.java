package CalvoRio;

import cdata.sql.SQLQuery;

import java.util.List;

/**
 * Counts the rows a write to a script source changed (the AffectedRowsTracker option names
 * another class).
 */
public interface AffectedRowsTracker {
   int countAffected(PropertySource connection, SQLQuery query) throws Exception;

   int countAffected(PropertySource connection, SQLQuery query, List<Row> rows) throws Exception;
}
