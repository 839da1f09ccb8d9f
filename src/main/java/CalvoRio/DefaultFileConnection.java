/*
 * Concrete subclass of FileConnectionBase that adds no members of its own.
 */
package CalvoRio;

public class DefaultFileConnection extends FileConnectionBase {

}
