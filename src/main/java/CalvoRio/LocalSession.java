package CalvoRio;

/**
 * A session run in this process on its source, with its own context; parent is the session it
 * was opened from, or null.
 */
public class LocalSession extends BaseSession implements Session {
   private final SessionSource source;
   private final SessionContext context;
   private final Session parent;

   public LocalSession(SessionSource source, SessionContext context, Session parent, SessionOptions options) {
      super(options);
      this.source = source;
      this.context = context;
      this.parent = parent;
   }

   public SessionSource getSource() {
      return source;
   }

   public SessionContext getContext() {
      return context;
   }

   public Session getParent() {
      return parent;
   }
}
