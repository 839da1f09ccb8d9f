package CalvoRio;

/**
 * A failed connection test, or a value that could not be parsed while testing.
 */
public class ConnectionTestException extends Exception {
   public ConnectionTestException(String message) {
      super(message);
   }
}
