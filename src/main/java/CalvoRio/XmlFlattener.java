/*
 * Flattens an XML document through an XPath: the text of every node selected, joined by a
 * separator (a comma unless given).
 */
package CalvoRio;

import java.io.StringReader;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

class XmlFlattener {

   /**
    * params holds the XPath, then the optional separator. A document that does not parse, or an
    * XPath that does not compile, is an error; no node selected gives ''.
    */
   public String flatten(String xml, String[] params) throws CacheMissException {
      if (params == null || params.length < 1) {
         throw ExceptionFactory.create("XML_EXTRACT", "You must set the XPath.");
      }
      String separator = params.length > 1 && params[1] != null ? params[1] : ",";
      NodeList nodes;
      try {
         DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
         // The document comes from the data, so it may not reach files or hosts through a DTD.
         factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
         factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
         DocumentBuilder builder = factory.newDocumentBuilder();
         // Parse errors are thrown, not printed.
         builder.setErrorHandler(new DefaultHandler());
         Document document = builder.parse(new InputSource(new StringReader(xml)));
         nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(params[0], document, XPathConstants.NODESET);
      } catch (Exception e) {
         throw ExceptionFactory.create("XML_EXTRACT", "The XML or the XPath '{0}' is not valid: {1}", params[0], e.getMessage());
      }
      StringBuilder result = new StringBuilder();
      for (int i = 0; i < nodes.getLength(); i++) {
         if (i > 0) {
            result.append(separator);
         }
         result.append(nodes.item(i).getTextContent());
      }
      return result.toString();
   }
}
