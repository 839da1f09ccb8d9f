/*
 * Starts an ErrorRecord.Builder with its message.
 */
package CalvoRio;

import cdata.sql.ErrorRecord;

public class ErrorInfo {

   public static ErrorRecord.Builder builder(String message) {
      return new ErrorRecord.Builder().withMessage(message);
   }
}
