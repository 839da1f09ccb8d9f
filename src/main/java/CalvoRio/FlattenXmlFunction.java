/*
 * SQL function that flattens an XML document through an XPath. The first parameter is the XML, and
 * the remaining ones (the XPath, then an optional separator) go to a single static XmlFlattener
 * shared by every instance.
 */
package CalvoRio;

public class FlattenXmlFunction extends FunctionFormatterBase
  implements Formatter
{
  private static final XmlFlattener flattener = new XmlFlattener();

  @Override
  public String getDescription()
  {
    return "<rsb:info title='XML_EXTRACT(xml, xpath [, separator])' desc='Extracts an XML document using the specified XPath to flatten the XML. A comma is used to separate the outputs by default, but this can be changed by specifying the third parameter.'>" + 
      "<ns prefix=SqlString" +
      "         name=http://www.vendor.example/formatters/string"  + 
      " />" + 
      "<input name='xml' desc='The XML document to extract.' required='true'/>" + 
      "<input name='xpath' desc='The XPath used to select the nodes. The nodes selected will be returned in a token-separated list.' required='true'/>" + 
      "<input name='separator' desc='The optional token used to separate the items in the flattened response. If this is not specified, the separator will be a comma.' default=','/>" + 
       "<output desc='The result of adding the specified parameter value to the attribute value.' xsi:type='string'/>" + 
      "</rsb:info>";
  }

  @Override
  public String evaluate(String[] params) throws CacheMissException {
  
	  // Fewer than two parameters fails before any XML is touched.
	  if (params.length < 2) {
		  throw FormatterErrors.create("FLATTENXML", "You must set at least two parameters.", new Object[0]);
	  }
	  // Copies everything after the XML argument, so {xml, "/a/b", ";"} becomes {"/a/b", ";"}.
	  // With only two parameters the flattener gets just the XPath.
	  String[] morePars = new String[params.length - 1];
	  for(int i=1;i<params.length;i++)
	  {
		  morePars[i-1] = params[i];
	  }
		  
    return flattener.flatten(params[0], morePars);
  }
}
