package CalvoRio;

import cdata.sql.IDataStatement;
import cdata.sql.SQLQuery;

import java.util.Hashtable;

/**
 * A page reader under the name the paging mode gives it; it reads as PageReader does.
 */
public class RowSourcePageReader extends PageReader {
   public RowSourcePageReader(AbstractDriverAccess access, PropertySource connection, ExecutionPlan plan, Hashtable params,
         SQLQuery query, IDataStatement statement, Object root, RequestType requestType) {
      super(access, connection, plan, params, query, statement, root, requestType);
   }

   /**
    * The source the rows stream from; none, as the pages are buffered.
    */
   public RowSource getRowSource() {
      return null;
   }
}
