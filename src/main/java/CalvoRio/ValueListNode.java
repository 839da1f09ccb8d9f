package CalvoRio;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of value nodes, such as the aggregate key and the value of one pivot input.
 */
public class ValueListNode implements ValueNode {
    private final List<ValueNode> items = new ArrayList<ValueNode>();

    public ValueListNode() {
    }

    public ValueListNode(List<? extends ValueNode> items) {
        this.items.addAll(items);
    }

    public void add(ValueNode item) {
        items.add(item);
    }

    public ValueNode get(int index) {
        return items.get(index);
    }

    public int size() {
        return items.size();
    }

    @Override
    public int getCardinality() {
        return items.size();
    }

    /**
     * The values of the items, in order.
     */
    @Override
    public Object getValue() {
        List<Object> values = new ArrayList<Object>();
        for (ValueNode item : items) {
            values.add(item == null ? null : item.getValue());
        }
        return values;
    }
}
