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

   private final IDataConnection connection;
   private final java.util.concurrent.Callable<?> task;

   /**
    * The task to run with the connection's retries.
    */
   public RetrySettings(IDataConnection connection, java.util.concurrent.Callable<?> task) {
      this.connection = connection;
      this.task = task;
   }

   /**
    * Runs the task; a failure to reach the source (an IOException) is tried again after the
    * delay, up to the retry count. Any other failure ends it at once. The last failure is thrown
    * when throwOnFailure is set; otherwise false is returned.
    */
   public boolean dispatch(boolean throwOnFailure) throws Exception {
      for (int attempt = 0; ; attempt++) {
         try {
            this.task.call();
            return true;
         } catch (Exception e) {
            boolean transport = e instanceof java.io.IOException || e.getCause() instanceof java.io.IOException;
            if (!transport || attempt >= getMaxRetries(this.connection)) {
               if (throwOnFailure) {
                  throw e;
               }
               return false;
            }
            Thread.sleep(getRetryDelay(this.connection));
         }
      }
   }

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
