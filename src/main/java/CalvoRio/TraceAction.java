/*
 * What an operation opened in a QueryLog does. The text is the operation's description, the kind's
 * name until withText gives another. An internal action is traced without its statement.
 * LogEntry is this class under another name, with withMessage and withInternal.
 */
package CalvoRio;

public class TraceAction {

   public static final TraceAction EXECUTE = new TraceAction("Execute", false);
   public static final TraceAction BYPASS = new TraceAction("Bypass", false);
   public static final TraceAction PUSHDOWN = new TraceAction("Push down", false);
   public static final TraceAction DECOMPOSE = new TraceAction("Decompose", false);
   public static final TraceAction JOIN = new TraceAction("Join", false);
   public static final TraceAction METADATA = new TraceAction("Metadata query", false);
   public static final TraceAction SUBQUERY = new TraceAction("Sub-query", false);
   public static final TraceAction UPDATE = new TraceAction("Update", false);
   public static final TraceAction ROOT = new TraceAction("", false);

   private final String text;
   private final boolean internal;

   protected TraceAction(String text, boolean internal) {
      this.text = text;
      this.internal = internal;
   }

   public TraceAction withText(String text) {
      return new TraceAction(text, internal);
   }

   public TraceAction withMessage(String text) {
      return withText(text);
   }

   public TraceAction withFlag(boolean internal) {
      return new TraceAction(text, internal);
   }

   public TraceAction withInternal(boolean internal) {
      return withFlag(internal);
   }

   public String getText() {
      return text;
   }

   public boolean isInternal() {
      return internal;
   }
}
