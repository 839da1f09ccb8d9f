/*
 * A callback that receives a single int through accept.
 */
package CalvoRio;

public abstract interface ValueCallback
{
  public abstract void accept(int value);
}
