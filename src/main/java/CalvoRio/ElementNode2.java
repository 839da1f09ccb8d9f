/*
 * Node record holding a name, a position and a length, plus an optional list of child nodes that
 * builds a tree through addChild.
 */
package CalvoRio;

import java.util.Vector;

class ElementNode2 extends BaseRecord {
    private String name = null;
    private int position;
    private int length;

    private Vector children;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public Vector getChildren() {
        return children;
    }
    /**
     * The child list is created on the first addChild, so getChildren returns null until then;
     * hasChildren handles both null and empty.
     */
    public void addChild(ElementNode2 child) {
        if (children == null) {
            children = new Vector();
        }
        children.add(child);
    }
    public boolean hasChildren() {
        return (children != null && children.size() > 0);
    }
}
