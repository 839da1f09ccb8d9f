package CalvoRio;

/**
 * A parenthesised list of expressions, such as the value list of IN (1, 2, 3) or a row (a, b).
 */
public class ExpressionListNode extends ExpressionNode implements RowValue {
    public ExpressionListNode(FilterNode parent) {
        super(parent, true);
    }

    @Override
    public String describeClause() {
        StringBuilder text = new StringBuilder("(");
        for (int i = 0; i < getChildren().size(); i++) {
            text.append(i == 0 ? "" : ", ").append(getChildren().get(i).describeClause());
        }
        return text.append(")").toString();
    }

    /**
     * The values of the items, as a set an IN compares against.
     */
    @Override
    public Value evaluate(RowBuffer row) throws Exception {
        java.util.List<Value> values = new java.util.ArrayList<Value>();
        for (ExpressionNode item : getChildren()) {
            values.add(item.evaluate(row));
        }
        return new ValueSet(values);
    }
}
