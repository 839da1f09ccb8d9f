package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.IResultSet;
import cdata.sql.MetaInfo;

import java.util.List;
import java.util.Vector;

/**
 * A column derived from other nodes rather than read from a source table, such as the columns of
 * an UNPIVOT. Its children, attached through link, are its sources. A subclass describes its
 * columns from the sources (buildMetadata) and turns the sources' values for a row into rows of
 * its own (createResultSet), whose values readRow reads.
 */
public abstract class DerivedColumnNode extends ExpressionNode {
    private final String name;
    private QueryContext context;

    /**
     * @param name the name of the column, such as the alias of the call
     * @param parent the node this one hangs under, or null
     */
    protected DerivedColumnNode(String name, FilterNode parent) {
        super(parent, true);
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isDerived() {
        return true;
    }

    /**
     * Children are attached through link, so a subclass may leave some out.
     */
    @Override
    public void attach(ExpressionNode before, ExpressionNode child) {
        link(before, child);
    }

    /**
     * Attaches the child before the given node, or last when it is null.
     */
    public void link(ExpressionNode node, ExpressionNode child) {
        super.attach(node, child);
    }

    /**
     * The nodes the column is derived from: its children, in order.
     */
    protected FilterNode[] getSources() {
        List<ExpressionNode> children = getChildren();
        return children == null ? new FilterNode[0] : children.toArray(new FilterNode[0]);
    }

    /**
     * The ordinal of the column in the metadata it builds: -1, as it has no place in a source.
     */
    protected int getSourceName() {
        return -1;
    }

    /**
     * The context the node was bound in, or null before it is bound.
     */
    protected QueryContext getOptions() {
        return context;
    }

    @Override
    public void bind(QueryContext ctx) throws Exception {
        context = ctx;
        super.bind(ctx);
    }

    /**
     * The sources' values for the row, as one row with a column for each source named like it.
     */
    protected IResultSet evaluateSource(RowBuffer buffer) throws Exception {
        FilterNode[] sources = getSources();
        ColumnInfo[] columns = new ColumnInfo[sources.length];
        Vector<Object> row = new Vector<Object>();
        for (int i = 0; i < sources.length; i++) {
            ExpressionNode source = (ExpressionNode) sources[i];
            columns[i] = source.toColumnInfo(i, 0);
            Value value = source.evaluate(buffer);
            row.add(value == null ? null : value.getValue());
        }
        Vector<Object> rows = new Vector<Object>();
        rows.add(row);
        return ResultSetFactory.create(columns, rows, 0);
    }

    /**
     * Readies the node before its metadata is built.
     */
    protected abstract void prepare(QueryContext context) throws Exception;

    /**
     * The columns the node gives, from its sources.
     */
    protected abstract MetaInfo[] buildMetadata() throws Exception;

    /**
     * The rows the node gives for the row.
     */
    protected abstract IResultSet createResultSet(RowBuffer buffer) throws Exception;

    /**
     * The value of the column of the current row of a result from createResultSet.
     */
    protected abstract NodeRow readRow(IResultSet rs, int column) throws Exception;
}
