/*
 * Represents an element matched by finallyTag as a node in the parsed tree. The constructor takes
 * the element's name from finallyTag and rejects any parent that is not a scope, block, group or
 * container element. When written to a SqlWriter, the node emits its name as a keyword and then
 * has each child node write itself. Any other writer gets only the name. During visiting,
 * begin/end calls wrap the node and its children, and a child failure is passed to onError before
 * it is rethrown.
 */
package CalvoRio;

import java.util.Enumeration;

public class ElementNode3 implements Node {
  /**
   * The accepted spellings of the tag; the constructor asks this key for the element's actual
   * name.
   */
  static final TagKey finallyTag = new TagKey("finally", "rsb:finally", "api:finally", "arc:finally");

  private Element element;
  private String name;

  /**
   * @param element The Element the node is for.
   */
  public ElementNode3(Element element) throws ParseException {
    this.name = null;
    this.element = element;
    // The name must be set before the parent checks, because the ParseException message below is
    // built from getName().
    this.name = finallyTag.nameOf(element);

    // This runs before the tag tests, which call getParent() several times.
    NodeChecks.checkParent(this.element.getParent());

    // Validate the parent Element.
    if (!ScopeNode.TAG.matches(this.element.getParent().getTag()) && 
        !BlockNode.TAG.matches(this.element.getParent().getTag()) && 
        !GroupNode.TAG.matches(this.element.getParent().getTag()) &&
        !ScriptContainerNode.TAG.matches(this.element.getParent().getTag())) {
      // For example, a node named "finally" under a parent named "set" produces the message
      // "finally is not allowed as a child of set."
      throw new ParseException(getName(), getName() + " is not allowed as a child of " + 
          this.element.getParent().getName() + ".", this.element);
    }
  }

  /**
   * @return the name of the Element this Node is for.
   */
  @Override
  public String getName() {
    return name;
  }

  /** 
   * Writes the node name, or the node and its children for a SqlWriter.
   * 
   * @param writer The writer the node is written to.
   */
  @Override
  public void writeTo(Writer2 writer) throws EvaluationException {
    // Only a SqlWriter receives the child nodes; every other Writer2 gets just the name.
    if (writer instanceof SqlWriter) {
      writeTo((SqlWriter)writer);
    } else {
      writer.writeName(getName());
    }
  }

  /** 
   * Writes the node name followed by the child nodes.
   * 
   * @param writer The writer the node is written to.
   */
  private void writeTo(SqlWriter writer) throws EvaluationException {
    // The keyword and line break come first, so each child's output follows on its own line.
    writer.keyword(getName()).newLine();

    // Add the child nodes.
    Enumeration cEnum = element.getChildren().elements();
    while(cEnum.hasMoreElements()) {
      Element ce = (Element) cEnum.nextElement();
      // Child elements without an attached node are skipped rather than treated as errors.
      Node n = ce.node;
      if (n != null) {
        n.writeTo(writer);
      }
    }
  }

  /** 
   * Visits the node and its child nodes.
   * @param v The Visitor which will visit each node.
   */
  @Override
  public void accept(Visitor v) throws EvaluationException {
    // Begin Element.
    v.beginElement(element.context);

    // Process the Node.
    v.visit(this);

    // The try covers only the children, so an exception from visit(this) bypasses both onError and
    // endElement.
    try {
      // Process each child Node.
      for (Enumeration en = element.getChildren().elements(); en.hasMoreElements(); ) {
        Element e = (Element) en.nextElement();
        Node n = e.node;
        if (n != null) {
          n.accept(v);
        }
      }
    } catch (EvaluationException ex) {
      // The error is reported with this node, not the failing child, and then rethrown; endElement
      // still runs in the finally block on both paths.
      v.onError(this, ex);
      throw ex;
    } finally {
      // End Element.
      v.endElement(this);
    }
  }
}
