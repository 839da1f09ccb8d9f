package CalvoRio;

import java.util.Vector;

/**
 * One element of a parsed script: its names, its attributes as written, its child nodes and, once
 * completed (NodeUtil.complete), the keyword handler that runs and renders it. A print node keeps
 * its text in text.
 */
public class ScriptNode
{
  public final ScriptNode parent;

  public final String namespaceURI;

  public final String qualifiedName;

  public final String prefix;

  public final String localName;

  public final Vector attributeNames;

  public final Vector attributeValues;

  /** Column of the element in its line, -1 for a node the processor makes. */
  public final int column;

  /** Column after the element, -1 when not known. */
  public final int endColumn;

  public final ScriptParser parser;

  public final int lineNumber;

  public final StringBuffer text = new StringBuffer();

  public final Vector children = new Vector();

  public ScriptKeyword handler = null;

  public ScriptNode(ScriptNode parent, String namespaceURI, String qualifiedName, String prefix, String localName, Vector attributeNames, Vector attributeValues, int column, int endColumn, ScriptParser parser, int lineNumber)
  {
    this.parent = parent;
    this.namespaceURI = namespaceURI;
    this.qualifiedName = qualifiedName;
    this.prefix = prefix;
    this.localName = localName;
    this.attributeNames = attributeNames;
    this.attributeValues = attributeValues;
    this.column = column;
    this.endColumn = endColumn;
    this.parser = parser;
    this.lineNumber = lineNumber;
  }

  public void addChild(ScriptNode child)
  {
    this.children.add(child);
  }

  /**
   * The value of the attribute as written, or null.
   */
  public String getAttribute(String name)
  {
    int index = this.attributeNames.indexOf(name);
    return index == -1 ? null : (String)this.attributeValues.get(index);
  }
}
