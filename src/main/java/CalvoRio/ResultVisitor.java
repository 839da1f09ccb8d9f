/*
 * Generic interface for something that accepts a NodeVisitor parameterised by P and can copy
 * itself.
 */
package CalvoRio;

public interface ResultVisitor<P> {

    <R> void accept(NodeVisitor<R, P> visitor) throws Exception;

    ResultVisitor<P> copy();

}
