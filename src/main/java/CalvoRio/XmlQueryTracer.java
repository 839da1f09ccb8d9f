/*
 * The EXPLAIN tracer for FORMAT XML: the same operation tree as ExplainTracer, written as nested
 * op elements. The header fields become attributes, left out when empty, and each detail line an
 * element, in the text tree's order, before the child operations.
 */
package CalvoRio;

public class XmlQueryTracer extends ExplainTracer {

  public XmlQueryTracer(int level, String name, boolean explainMode)
  {
    super(level, name, explainMode);
  }

  @Override
  public String describe()
  {
    String text;
    // Building and file writing both hold the tracer's lock, so two describe calls cannot
    // interleave their writes to the same file.
    synchronized (this.lock)
    {
      // The declaration line comes first, then one root op element for the tree that now()
      // returns; every line ends in CR LF.
      StringBuilder builder = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
      appendNode(builder, now(), "");
      text = builder.toString();
      // The text is written only when a file name is set; a failure to prepare or write the file
      // is dropped, and the text is still returned.
      if (!StringUtil2.isNullOrEmpty(this.name)) {
        try
        {
          StringUtil2.prepareFile(this.name);
          StringUtil2.writeFile(text, this.name, false);
        }
        catch (Exception e) {}
      }
    }
    return text;
  }

  private static void appendNode(StringBuilder builder, ExplainNode node, String indent)
  {
    // Each header attribute is left out when null or empty, so a node with id 3 and only an
    // operation set gives <op id="3" desc="...">.
    builder.append(indent).append("<op");
    appendAttribute(builder, "id", node.id);
    appendAttribute(builder, "desc", node.operation);
    appendAttribute(builder, "impact", node.impact);
    appendAttribute(builder, "phase", node.phase);
    appendAttribute(builder, "slice", node.slice);
    builder.append(">\r\n");
    // Detail elements and child ops sit two spaces deeper than their op, so nesting depth in the
    // text follows the tree.
    String inner = indent + "  ";
    appendElement(builder, inner, "query", "", node.query);
    appendElement(builder, inner, "Pushing_Level", "", node.rank);
    for (String element : node.elements) {
      appendElement(builder, inner, "element", "", element);
    }
    for (String info : node.infos) {
      appendElement(builder, inner, "info", "", info);
    }
    for (String action : node.actions) {
      appendElement(builder, inner, "action", "", action);
    }
    for (String warning : node.warnings) {
      appendElement(builder, inner, "warning", "", warning);
    }
    for (String slice : node.slices) {
      appendElement(builder, inner, "slice", "", slice);
    }
    // The exception element appears only with a message, and its type attribute only when
    // exceptionType is non-empty.
    if (!StringUtil2.isNullOrEmpty(node.exceptionMessage)) {
      appendElement(builder, inner, "exception", node.exceptionType, node.exceptionMessage);
    }
    appendElement(builder, inner, "execution_time", "", node.executionTime);
    // Children come after every detail line of their parent and are written by recursion, one
    // level per tree depth.
    for (ExplainNode child : node.children) {
      appendNode(builder, child, inner);
    }
    builder.append(indent).append("</op>\r\n");
  }

  private static void appendAttribute(StringBuilder builder, String key, String value)
  {
    if (!StringUtil2.isNullOrEmpty(value)) {
      // The value is escaped, so a double quote or markup in it cannot end the attribute early;
      // a"b becomes a&quot;b.
      builder.append(' ').append(key).append("=\"").append(escape(value)).append('"');
    }
  }

  /**
   * An empty value writes nothing; a type is written as the type attribute.
   */
  private static void appendElement(StringBuilder builder, String indent, String tag, String type, String value)
  {
    if (StringUtil2.isNullOrEmpty(value)) {
      return;
    }
    builder.append(indent).append('<').append(tag);
    appendAttribute(builder, "type", type);
    builder.append('>').append(escape(value)).append("</").append(tag).append(">\r\n");
  }

  /**
   * Replaces the four characters &, <, > and " with entities and leaves every other character, the
   * apostrophe included, unchanged; x<1 & y becomes x&lt;1 &amp; y.
   */
  static String escape(String text)
  {
    StringBuilder builder = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char ch = text.charAt(i);
      switch (ch) {
        case '&':
          builder.append("&amp;");
          break;
        case '<':
          builder.append("&lt;");
          break;
        case '>':
          builder.append("&gt;");
          break;
        case '"':
          builder.append("&quot;");
          break;
        default:
          builder.append(ch);
      }
    }
    return builder.toString();
  }
}
