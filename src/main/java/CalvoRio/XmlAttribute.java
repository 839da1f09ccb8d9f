/*
 * XML attribute record with a local name, a value, a namespace used as a prefix, and a raw value.
 * Matching, equality and toString call methods on these fields directly, so they expect non-null
 * strings; the no-argument constructor supplies empty ones.
 */
package CalvoRio;

public class XmlAttribute extends BaseRecord
	{
	
	String localName;
	String value;
	String namespace;
	String rawValue;
	public XmlAttribute(String name, String value, String namespace,String rawValue)
		{
		this.localName=name;
		this.value=value;
		this.namespace=namespace;
		this.rawValue=rawValue;
		}

	public XmlAttribute()
		{
		localName="";
		value="";
		namespace="";
		rawValue="";
		}
	
	public String getLocalName()
		{
			return localName;
		}
	
	public String getValue()
		{
		return value;
		}
	public void setValue(String value)
		{
		this.value=value;
		}
	
	public String getNamespace()
		{
			return namespace;
		}
	public  String getRawValue()
		{
			return rawValue;
		}
	/**
	 * A colon after the first character marks a qualified name, so "x:id" matches only namespace x
	 * with local name id; otherwise only the local name is compared.
	 */
	public boolean matchesQualifiedName(String name)
		{
		if (name.indexOf(":")>0)
			{
			return name.equals(namespace+":"+localName); 
			}
		return name.equals(localName);
		}
	public boolean equals(Object obj)
		{
		if (obj instanceof String)
			{
			return matchesQualifiedName((String)obj);
			}
		if (obj instanceof XmlAttribute)
			{
			XmlAttribute other=(XmlAttribute)obj;
			// Equality between attributes compares only value and local name, ignoring namespace
			// and raw value.
			return value.equals(other.value)  && localName.equals(other.localName); 
			}
		return super.equals(obj);
		}
	public int hashCode()
		{
		return super.hashCode();
		}
	
	
 	public String toString() 
		 {
		 StringBuffer sb=new StringBuffer();
		 if (namespace.length()>0) sb.append(namespace+":");
		 // Quote with apostrophes when the raw value contains a double quote.
		 int quote=rawValue.indexOf("\"")>=0?'\'':'\"';
		 // For local name id, raw value 5 and namespace x, this gives x:id="5".
		 sb.append(localName+"="+ ((char)quote)+rawValue+ ((char)quote));
		 return sb.toString();
		 }
	public Object clone() throws CloneNotSupportedException
		{
		return super.clone();
		}

	}
