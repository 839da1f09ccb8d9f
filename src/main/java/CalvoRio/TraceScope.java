/*
 * Runs a body that opens one operation in a QueryLog with enter, and closes that operation when
 * the body ends: with the error it threw, which is then rethrown, or else with its result.
 * LogScope is this class under another name.
 */
package CalvoRio;

import cdata.sql.IResultSet;

import java.util.concurrent.Callable;

public class TraceScope {

   protected TraceScope() {
   }

   public static IResultSet run(QueryLog log, Callable<IResultSet> body) throws Exception {
      IResultSet result = null;
      Exception error = null;
      try {
         result = body.call();
         return result;
      } catch (Exception e) {
         error = e;
         throw e;
      } finally {
         log.leave(error, result);
      }
   }

   /**
    * The operation is closed with the given result, also when the body fails.
    */
   public static IResultSet run(QueryLog log, IResultSet result, Callable<IResultSet> body) throws Exception {
      Exception error = null;
      try {
         return body.call();
      } catch (Exception e) {
         error = e;
         throw e;
      } finally {
         log.leave(error, result);
      }
   }
}
