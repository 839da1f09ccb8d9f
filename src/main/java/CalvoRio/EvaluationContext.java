package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.SqlStatement;

/**
 * ColumnEvaluationContext under the name the column-mapped result set uses.
 */
public class EvaluationContext extends ColumnEvaluationContext {
   public EvaluationContext(ConnectionSettings settings, SqlStatement statement, ColumnInfo[] columns) {
      super(settings, statement, columns);
   }
}
