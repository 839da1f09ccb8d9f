package CalvoRio;

/**
 * The events of a DocumentParser: the document's start and end, each member's start and end
 * around the JSON text of its plain value, and errors.
 */
public interface ParseListener {
   void onDocumentStart();

   void onElementStart(String name);

   void onText(String text);

   void onElementEnd(String name);

   void onError(int code, String message);

   void onDocumentEnd();

   void onComment(String text);

   void onIgnorable(String text);
}
