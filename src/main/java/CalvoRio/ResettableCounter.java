/*
 * A counter that starts at zero and is set back to zero after each base reset.
 */
package CalvoRio;

public class ResettableCounter extends CounterBase
{
  public ResettableCounter(Object first, Object second)
  {
    super(first, second);
    setValue(0);
  }
  
  @Override
  public void reset()
  {
    super.reset();
    setValue(0);
  }
}
