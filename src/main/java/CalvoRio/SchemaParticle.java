package CalvoRio;

import java.util.Vector;

/**
 * A particle of a message schema: a kind code, a name and label, its occurrence limits as
 * schema text ("*" for unbounded), the elements it holds and its child particles. toSchema
 * writes it as an XmlTag named after its kind's element, children inside.
 */
public class SchemaParticle
{
  private int kind;
  private String name = "";
  private String label;
  private String minOccurs = "1";
  private String maxOccurs = "1";
  private final Vector<SchemaParticle> elements = new Vector<>();
  private final Vector<SchemaParticle> children = new Vector<>();

  public int getKind()
  {
    return kind;
  }

  public void setKind(int kind)
  {
    this.kind = kind;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  // The label shown for the particle; the name until one is set.
  public String getLabel()
  {
    return label == null ? getName() : label;
  }

  public void setLabel(String label)
  {
    this.label = label;
  }

  public String getMinOccurs()
  {
    return minOccurs;
  }

  public void setMinOccurs(String minOccurs)
  {
    this.minOccurs = minOccurs;
  }

  public String getMaxOccurs()
  {
    return maxOccurs;
  }

  public void setMaxOccurs(String maxOccurs)
  {
    this.maxOccurs = maxOccurs;
  }

  public void addElement(SchemaParticle element)
  {
    elements.add(element);
  }

  public boolean hasElement(int index)
  {
    return index >= 0 && index < elements.size();
  }

  public SchemaParticle getElement(int index)
  {
    return elements.get(index);
  }

  public void addChild(SchemaParticle child)
  {
    children.add(child);
  }

  public int getChildCount()
  {
    return children.size();
  }

  public SchemaParticle getChild(int index)
  {
    return children.get(index);
  }

  // Writes the particle as an element tag with its name and limits.
  public XmlTag toSchema()
  {
    Vector attrs = new Vector();
    attrs.add(XmlBuilder.attribute("name", getLabel()));
    attrs.add(XmlBuilder.attribute("minOccurs", getMinOccurs()));
    attrs.add(XmlBuilder.attribute("maxOccurs", getMaxOccurs()));
    XmlTag tag = XmlBuilder.element("element", attrs, "");
    addChildren(tag);
    return tag;
  }

  // Adds the schema of every element, then of every child particle, to tag.
  protected void addChildren(XmlTag tag)
  {
    for (SchemaParticle element : elements)
      tag.addChild(element.toSchema());
    for (SchemaParticle child : children)
      tag.addChild(child.toSchema());
  }
}
