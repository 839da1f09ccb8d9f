package CalvoRio;

import cdata.sql.IDataStatement;
import cdata.sql.QueryParameterCollection;
import cdata.sql.SQLQuery;

import java.util.Hashtable;

/**
 * One request to a script: the statement and query it serves, the script's path (the object), the
 * paging mode (0 read, 1 insert, 2 update, 3 delete, 4 deleted rows) and the inputs given by name.
 */
public class RequestContext {
   private final IDataStatement statement;
   private final SQLQuery query;
   private final QueryParameterCollection parameters;
   private final int pagingType;
   private final Object object;
   private final int pagingMode;
   private final RequestType requestType;
   private final Hashtable hashtable;

   public RequestContext(IDataStatement statement, SQLQuery query, QueryParameterCollection parameters, int pagingType,
         Object object, int pagingMode, RequestType requestType, Hashtable hashtable) {
      this.statement = statement;
      this.query = query;
      this.parameters = parameters;
      this.pagingType = pagingType;
      this.object = object;
      this.pagingMode = pagingMode;
      this.requestType = requestType;
      this.hashtable = hashtable;
   }

   /**
    * A request for the script at the path with these inputs alone.
    */
   public static RequestContext forPath(String path, Hashtable hashtable) {
      return new RequestContext(null, null, null, 0, path, 0, RequestType.CALL_INFO, hashtable);
   }

   public IDataStatement getStatement() {
      return this.statement;
   }

   public SQLQuery getQuery() {
      return this.query;
   }

   public Object getObject() {
      return this.object;
   }

   public Hashtable getHashtable() {
      return this.hashtable;
   }

   public RequestType getRequestType() {
      return this.requestType;
   }

   public int getPagingMode() {
      return this.pagingMode;
   }
}
