/*
 * Abstract subclass of BaseComponent that declares no members of its own.
 */
package CalvoRio;

public abstract class AbstractBase extends BaseComponent
{

}
