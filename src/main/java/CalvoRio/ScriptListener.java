package CalvoRio;

/**
 * The events ScriptParser reports while it reads script text. onStartElement comes before the
 * element's node becomes the parser's current node, onEndElement while it still is.
 */
public interface ScriptListener
{
  void onStartPrefix(String prefix, String namespaceURI);

  void onStartElement(String namespaceURI, String localName, String namespacePrefix, boolean hasPrefix);

  void onAttribute(String attrLocalName, String attrValue);

  void onEndElement(String namespaceURI, String localName, String namespacePrefix, boolean hasPrefix);

  void onNamespaceEnd(String namespaceURI);

  /** Text that holds something besides whitespace. */
  void onText(String text);

  /** Whitespace between elements or after text. */
  void onWhitespace(String text);

  /** A comment. */
  void onIgnorable(String text);

  void onDoctype(String doctype);

  void onProcessingInstruction(String text);

  void onDeclaration(String name, String[] values);

  void onMessage(int code, String message);
}
