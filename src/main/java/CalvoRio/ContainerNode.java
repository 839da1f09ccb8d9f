/*
 * Parses a node whose body is a sequence of child nodes made by createChild. parseChildren can
 * resume: when bytes run out, it returns, and the next call picks up the unfinished last child.
 * After each finished child, checkTerminator adds the child's size and decides whether the
 * container is complete.
 */
package CalvoRio;

import java.util.Vector;

abstract class ContainerNode extends ParsedNode {

    private int bytesConsumed = 0;
    Vector children = new Vector();

    public ContainerNode() {
        this.tag = 49;
    }

    public void addChild(ParsedNode child) {
        this.children.add(child);
    }

    public int childCount() {
        return this.children.size();
    }

    public ParsedNode getChild(int index) {
        return (ParsedNode)this.children.get(index);
    }

    @Override
    protected int parseChildren(byte[] bytes, int offset) {
        while (!this.complete) {
            ParsedNode child;
            int store = this.children.size();
            // resume an unfinished last child before starting a new one
            if (store > 0 && !this.getChild(store - 1).complete) 
                child = this.getChild(store - 1);
             else {
                if (store > 0 && this.indefiniteLength) {
                    offset = this.checkTerminator(0, bytes, offset);
                    if (this.complete || offset + 1 >= bytes.length)
                        return offset;
                }
                child = this.createChild();
                this.children.add(child);
            }
            child.setPartial(false);
            offset = child.parse(bytes, offset);
            // The partial child stays last in the list, so the next call resumes it instead of
            // creating a new child.
            if (!child.complete) 
                return offset;
            child.finish();
            // Passes the finished child's header plus body size as the amount to add. Example:
            // with a definite length of 10, children of 4 and then 6 bytes bring the count to 10,
            // which completes the container.
            offset = this.checkTerminator(child.headerLength + child.length, bytes, offset);
        }
        return offset;
    }

    protected abstract ParsedNode createChild();

    // adds a finished child's size; ends on two zero bytes when the length is indefinite, else once the length is reached
    protected int checkTerminator(int offset, byte[] bytes, int numbytes) {
        bytesConsumed += offset;
        if (this.indefiniteLength) {
            // Both terminator bytes must be present; otherwise the container stays incomplete, and
            // parseChildren waits for more bytes before taking the next ones as another child.
            if (bytes.length > numbytes + 1 && this.readByte(bytes, numbytes) == 0x0 && this.readByte(bytes, numbytes + 1) == 0x0) {
                this.complete = true;
                numbytes += 2;
            }
        } else if (this.bytesConsumed >= this.length)
            this.complete = true;
        return numbytes;
    }
}
