package CalvoRio;

import cdata.sql.IDataStatement;
import cdata.sql.SQLQuery;

import java.util.Hashtable;

/**
 * Makes the page reader of a request, in place of the paging mode's (the PageProviderFactory
 * option names the class).
 */
public interface PageProvider {
   PageReader create(AbstractDriverAccess access, PropertySource connection, ExecutionPlan plan, Hashtable params,
         SQLQuery query, IDataStatement statement, Object root, RequestType requestType) throws Exception;
}
