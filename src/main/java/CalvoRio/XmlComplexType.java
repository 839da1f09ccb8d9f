/*
 * Named XML complex type that gathers element definitions and names in insertion order. The
 * getters return the live Vectors, so callers can change them directly.
 */
package CalvoRio;

import java.util.Vector;

class XmlComplexType extends BaseRecord
{
	private String name = "";
	private Vector attributes = new Vector();
	
	private Vector elements = new Vector();	
	private Vector names = new Vector();
	
	/**
	 * Leaves the name empty.
	 */
	public XmlComplexType()
	{		
	}
	
	public XmlComplexType(String name)
	{
		this.name = name;
	}
	
	public String getName()
	{
		return name;
	}
	
	public Vector getAttributes()
	{
		return attributes;
	}
	
	public Vector getElements()
	{
		return elements;
	}
	
	public Vector getNames()
	{
		return names;
	}

	public void addElement(XmlElementDef property)
	{
		elements.add(property);
	}

	public void addName(String param)
	{
		names.add(param);
	}
}
