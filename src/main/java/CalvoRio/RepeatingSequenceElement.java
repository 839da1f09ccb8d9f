/*
 * A schema particle that repeats without an upper bound. It reports its name from its first
 * element or first child and writes itself out as a "loop" schema element.
 */
package CalvoRio;

import java.util.Vector;

public class RepeatingSequenceElement extends SchemaParticle
{
  public RepeatingSequenceElement()
  {
    setKind(3);
    setMaxOccurs("*");
  }

  @Override
  public String getName()
  {
    // The name comes from the first element if there is one, else from the first child, else it is
    // the empty string.
    if (hasElement(0)) {
      return getElement(0).getName();
    }
    if (getChildCount() > 0) {
      return getChild(0).getName();
    }
    return "";
  }

  @Override
  public String toString()
  {
    return "{ " + getName() + "[" + getMinOccurs() + "," + getMaxOccurs() + "] }";
  }

  @Override
  public XmlTag toSchema()
  {
    Vector attrs = new Vector();
    // The name attribute uses getLabel, not getName.
    attrs.add(XmlBuilder.attribute("name", getLabel()));
    attrs.add(XmlBuilder.attribute("minOccurs", getMinOccurs()));
    attrs.add(XmlBuilder.attribute("maxOccurs", getMaxOccurs()));
    XmlTag tag = XmlBuilder.element("loop", attrs, "");
    addChildren(tag);
    return tag;
  }
}
