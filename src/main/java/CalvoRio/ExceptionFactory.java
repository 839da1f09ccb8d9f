/*
 * ErrorFactory under the name the functions and the metadata cache use.
 */
package CalvoRio;

import cdata.sql.DriverException;
import cdata.sql.ErrorSource;

public class ExceptionFactory extends ErrorFactory {

   public static DriverException createWithCause(ErrorSource source, Throwable cause, String template, Object... args) {
      return create(source, cause, template, args);
   }
}
