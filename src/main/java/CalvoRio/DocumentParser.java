package CalvoRio;

/**
 * Parses a JSON text (with JsonDocument) and reports it to a ParseListener as events; a text that
 * isn't JSON is reported through onError.
 */
public class DocumentParser {
   private ParseListener listener;
   private String input;

   public void setListener(ParseListener listener) {
      this.listener = listener;
   }

   public void setInput(String input) {
      this.input = input;
   }

   public void parse() {
      JsonDocument document = new JsonDocument(this);
      try {
         document.parse(input);
      } catch (EvaluationException e) {
         listener.onError(0, e.getMessage());
         return;
      }
      document.report(listener);
   }
}
