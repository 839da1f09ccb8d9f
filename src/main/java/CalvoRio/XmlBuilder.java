package CalvoRio;

import java.util.Vector;

/**
 * Makes XmlTag elements and their XmlAttribute attributes, escaping the values.
 */
public final class XmlBuilder
{
  private XmlBuilder()
  {
  }

  public static XmlAttribute attribute(String name, String value)
  {
    String text = value == null ? "" : value;
    return new XmlAttribute(name, text, "", escape(text, true));
  }

  public static XmlTag element(String name, Vector attributes, String text)
  {
    return new XmlTag(name, attributes, text);
  }

  // Escapes the markup characters; inAttribute also escapes the double quote.
  static String escape(String text, boolean inAttribute)
  {
    StringBuilder sb = new StringBuilder(text.length());
    for (char c : text.toCharArray())
    {
      switch (c)
      {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append(inAttribute ? "&quot;" : "\""); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
}
