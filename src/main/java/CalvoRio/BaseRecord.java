package CalvoRio;

/**
 * Base of the XML and schema model records; subclasses copy themselves with clone.
 */
class BaseRecord implements Cloneable
{
  @Override
  public Object clone() throws CloneNotSupportedException
  {
    return super.clone();
  }
}
