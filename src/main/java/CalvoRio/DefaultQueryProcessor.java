/*
 * BaseSession subclass; the no-argument constructor passes null options to BaseSession.
 */
package CalvoRio;

public class DefaultQueryProcessor
  extends BaseSession
{
  public DefaultQueryProcessor()
  {
    this(null);
  }
  
  public DefaultQueryProcessor(SessionOptions options)
  {
    super(options);
  }
}
