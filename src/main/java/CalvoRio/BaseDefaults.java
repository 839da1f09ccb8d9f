/*
 * Adds no members and inherits all of its behavior from Defaults unchanged.
 */
package CalvoRio;

public class BaseDefaults extends Defaults {
}
