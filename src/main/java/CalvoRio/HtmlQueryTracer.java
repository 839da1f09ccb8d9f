/*
 * The EXPLAIN tracer for FORMAT HTML: the ExplainTracer text tree as a preformatted block of an
 * HTML page, with the markup characters escaped.
 */
package CalvoRio;

public class HtmlQueryTracer extends ExplainTracer {

  public HtmlQueryTracer(int level, String name, boolean explainMode)
  {
    super(level, name, explainMode);
  }

  @Override
  public String describe()
  {
    String text;
    synchronized (this.lock)
    {
      text = "<html>\r\n<head><title>EXPLAIN</title></head>\r\n<body>\r\n<pre>\r\n"
          + XmlQueryTracer.escape(ExplainTreeFormatter.format(now())) + "</pre>\r\n</body>\r\n</html>\r\n";
      if (!StringUtil2.isNullOrEmpty(this.name)) {
        try
        {
          StringUtil2.prepareFile(this.name);
          StringUtil2.writeFile(text, this.name, false);
        }
        catch (Exception e) {}
      }
    }
    return text;
  }
}
