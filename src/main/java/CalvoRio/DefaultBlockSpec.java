/*
 * Builds a BlockSpec whose configuration and kind are fixed at construction.
 */
package CalvoRio;

class DefaultBlockSpec extends BlockSpec
{
  
  public DefaultBlockSpec()
  {
    configure(27, 4, false);
    kind = 3;
  }
}
