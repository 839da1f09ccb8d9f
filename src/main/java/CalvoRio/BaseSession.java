package CalvoRio;

/**
 * The base of sessions and query processors: the options they were opened with (null for none).
 */
public abstract class BaseSession {
   private final SessionOptions options;

   protected BaseSession(SessionOptions options) {
      this.options = options;
   }

   public SessionOptions getOptions() {
      return options;
   }
}
