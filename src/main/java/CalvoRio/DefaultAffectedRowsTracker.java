package CalvoRio;

import cdata.sql.SQLQuery;

import java.util.List;

/**
 * One row changed for each row the script returned; without rows, none.
 */
public class DefaultAffectedRowsTracker implements AffectedRowsTracker {
   @Override
   public int countAffected(PropertySource connection, SQLQuery query) {
      return 0;
   }

   @Override
   public int countAffected(PropertySource connection, SQLQuery query, List<Row> rows) {
      return rows == null ? 0 : rows.size();
   }
}
