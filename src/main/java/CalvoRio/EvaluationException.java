/*
 * The checked error of evaluation: formatters, functions, visitors, script parsing and data access
 * throw it. The code names where the error comes from (for example rsb:parse or a formatter
 * name), and the details carry extra text that is not part of the message.
 */
package CalvoRio;

public class EvaluationException extends Exception {
   private final String code;
   private final String details;

   public EvaluationException(String code, String message) {
      this(code, message, null, null);
   }

   public EvaluationException(String code, String message, Throwable cause) {
      this(code, message, null, cause);
   }

   protected EvaluationException(String code, String message, String details, Throwable cause) {
      super(message, cause);
      this.code = code;
      this.details = details;
   }

   public String getCode() {
      return code;
   }

   public String getDetails() {
      return details;
   }
}
