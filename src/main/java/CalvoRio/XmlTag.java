package CalvoRio;

import java.util.Vector;

/**
 * An XML element built in memory: a name, its attributes (XmlAttribute), its text and its child
 * tags; toString writes it out, the text escaped and every element with an end tag.
 */
public class XmlTag
{
  private final String name;
  private final Vector attributes;
  private final String text;
  private final Vector<XmlTag> children = new Vector<>();

  public XmlTag(String name, Vector attributes, String text)
  {
    this.name = name;
    this.attributes = attributes == null ? new Vector() : attributes;
    this.text = text == null ? "" : text;
  }

  public String getName()
  {
    return name;
  }

  public void addChild(XmlTag child)
  {
    children.add(child);
  }

  public Vector<XmlTag> getChildren()
  {
    return children;
  }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder("<").append(name);
    for (Object attribute : attributes)
      sb.append(' ').append(attribute);
    sb.append('>').append(XmlBuilder.escape(text, false));
    for (XmlTag child : children)
      sb.append(child);
    return sb.append("</").append(name).append('>').toString();
  }
}
