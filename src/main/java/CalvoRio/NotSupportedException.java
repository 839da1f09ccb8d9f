package CalvoRio;

/**
 * An operation the data access or its database does not offer.
 */
public class NotSupportedException extends Exception {
   public NotSupportedException(String message) {
      super(message);
   }
}
