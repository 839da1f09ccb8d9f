/*
 * Holds the version, encoding and standalone flag of an XML declaration. They default to "1.0",
 * "utf-8" and true, and reset restores those defaults.
 */
package CalvoRio;

public class XmlDeclaration extends XmlNode
{
  private String version = "1.0";
  private String encoding = "utf-8";
  private boolean standalone = true;

  public XmlDeclaration()
  {
  }

  public XmlDeclaration(String version, String encoding, boolean standalone)
  {
    this.version = version;
    this.encoding = encoding;
    this.standalone = standalone;
  }

  public void reset()
  {
    this.version = "1.0";
    this.encoding = "utf-8";
    this.standalone = true;
  }

  public String getVersion()
  {
    return this.version;
  }

  public void setVersion(String version)
  {
    // The setters store null as an empty string, while the three-argument constructor stores
    // values exactly as given.
    this.version = ((version == null) ? "" : version);
  }

  public String getEncoding()
  {
    return this.encoding;
  }

  public void setEncoding(String encoding)
  {
    this.encoding = ((encoding == null) ? "" : encoding);
  }

  public boolean isStandalone()
  {
    return this.standalone;
  }

  public void setStandalone(boolean standalone)
  {
    this.standalone = standalone;
  }

  public boolean isEmpty()
  {
    // Emptiness depends only on the version, so setVersion(null) or setVersion("") makes the
    // declaration empty whatever the encoding.
    return this.version.length() <= 0;
  }

  @Override
  public Object clone() throws CloneNotSupportedException
  {
    return super.clone();
  }
}
