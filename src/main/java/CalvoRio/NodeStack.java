/*
 * Declares the operations on a collection of RowBuffer entries: adding, removing a given buffer,
 * peeking, counting and clearing.
 */
package CalvoRio;

interface NodeStack {

    public void push(RowBuffer buffer) throws Exception;

    public void remove(RowBuffer buffer) throws Exception;

    public RowBuffer peek();

    public int size();

    public void clear();
}
