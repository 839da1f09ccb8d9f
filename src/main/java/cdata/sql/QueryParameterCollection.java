package cdata.sql;

import java.util.ArrayList;

/**
 * The parameters of one statement, in marker order.
 */
public class QueryParameterCollection extends ArrayList<QueryParameter> {
   public QueryParameterCollection() {
   }

   public QueryParameterCollection(int capacity) {
      super(capacity);
   }
}
