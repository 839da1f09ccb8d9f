/*
 * Accepts a PropertySource and ignores it, because handle has an empty body.
 */
package CalvoRio;

public class NullHandler {
  public void handle(PropertySource source) {}
}
