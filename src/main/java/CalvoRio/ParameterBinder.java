package CalvoRio;

import cdata.sql.QueryParameterCollection;
import cdata.sql.RebuildOptions;
import cdata.sql.SqlParser;

/**
 * ParameterChecker under the name the bulk table manager uses before it runs a statement with
 * bound values: bind is check.
 */
public class ParameterBinder extends ParameterChecker {
   /**
    * True when a marker of the statement has no value among the parameters.
    */
   public static boolean bind(SqlParser parser, QueryParameterCollection params, RebuildOptions options) {
      return check(parser, params, options);
   }
}
