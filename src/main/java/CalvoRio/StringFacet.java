/*
 * Describes an XML Schema string type restricted by length and writes it as an xs:simpleType. The
 * constructor ignores a minimum of zero or less and keeps a maximum only when it is positive and
 * not below the minimum; otherwise the maximum stays -1.
 */
package CalvoRio;

class StringFacet extends BaseRecord
{
	private int minLength = 0;
	private int maxLength = -1;
	private String baseType = "xs:string";

	public StringFacet(int minLength, int maxLength)
	{
		if (minLength > 0)
		{
			this.minLength = minLength;
		}

		if (maxLength >= minLength && maxLength > 0)
		{
			this.maxLength = maxLength;
		}
	}

	public boolean isDefault()
	{
		return baseType.equals("xs:string") && minLength == 0 && maxLength == -1; 
	}
	
	public String getTypeName()
	{
		// Example: StringFacet(3, 2) keeps minimum 3 and maximum -1, which gives
		// "String_3_-1_Type" and writes only the minLength facet.
		return "String_" + minLength + "_" + maxLength + "_Type";
	}

	public void writeSchema(StringBuilder sbXsd, String prefix)
	{
		sbXsd.append(prefix + "<xs:simpleType name=\"" + getTypeName() + "\">\r\n");
		sbXsd.append(prefix + "  <xs:restriction base=\"" + baseType + "\">\r\n");
		if (minLength > 0 || maxLength > 0)
		{
			sbXsd.append(prefix + "    <xs:minLength value=\"" + minLength + "\"/>\r\n");
		}
		if (maxLength >= minLength && maxLength > 0)
		{
			sbXsd.append(prefix + "    <xs:maxLength value=\"" + maxLength + "\"/>\r\n");
		}
		sbXsd.append(prefix + "  </xs:restriction>\r\n");
		sbXsd.append(prefix + "</xs:simpleType>\r\n");
	}

	public boolean equalsFacet(StringFacet stringFacet)
	{
		return minLength == stringFacet.minLength &&
				maxLength == stringFacet.maxLength &&
				baseType.equals(stringFacet.baseType);
	}
}
