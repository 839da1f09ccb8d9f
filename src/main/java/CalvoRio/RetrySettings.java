package CalvoRio;

import cdata.sql.DbOptions;
import cdata.sql.IDataConnection;

/**
 * How often and after what delay a failed request is tried again: the provider's options
 * MaximumRequestRetries and RetryWaitTime (milliseconds), read from the connection.
 */
public class RetrySettings {
   public static final int DEFAULT_MAX_RETRIES = 2;
   public static final int DEFAULT_RETRY_DELAY = 1000;

   public static int getMaxRetries(IDataConnection connection) {
      return read(connection, DbOptions.MaximumRequestRetries, DEFAULT_MAX_RETRIES);
   }

   public static int getRetryDelay(IDataConnection connection) {
      return read(connection, DbOptions.RetryWaitTime, DEFAULT_RETRY_DELAY);
   }

   /**
    * The option as the connection sets it; a connection that sets no options gives the default.
    */
   private static int read(IDataConnection connection, DbOptions option, int defaultValue) {
      if (connection instanceof ConnectionSettings) {
         return ((ConnectionSettings) connection).getOption(option, defaultValue);
      }
      return defaultValue;
   }
}
