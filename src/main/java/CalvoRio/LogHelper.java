/*
 * Logs a message built only when the logger takes the level, under the General module. A null
 * logger logs nothing.
 */
package CalvoRio;

import cdata.sql.ILogMessageSupplier;
import cdata.sql.ILogger;

public class LogHelper {

   private LogHelper() {
   }

   public static void log(int level, ILogMessageSupplier message, ILogger logger) {
      if (logger != null && logger.isEnabled(level, LogCategory.GENERAL)) {
         logger.log(level, LogCategory.GENERAL, message);
      }
   }
}
