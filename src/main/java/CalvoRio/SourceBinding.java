package CalvoRio;

import cdata.sql.IResultSet;

/**
 * The source table of a query found bound in one of its definitions: either the cached result
 * answers the query, or the source's live result is fused with the binding.
 */
public class SourceBinding {
    private final QueryDefinition definition;
    private final String name;
    private final String alias;
    private final BoundTable table;

    public SourceBinding(QueryDefinition definition, String name, String alias, BoundTable table) {
        this.definition = definition;
        this.name = name;
        this.alias = alias;
        this.table = table;
    }

    public boolean hasResult() {
        return this.table.hasResult();
    }

    /**
     * The cached result, set back before its first row so every reader sees it whole.
     */
    public IResultSet getResult() throws Exception {
        IResultSet result = this.table.getResult();
        result.absolute(-1);
        return result;
    }

    /**
     * Gives the live result the binding's table name, alias and declared column names; null when
     * the binding declares no columns, so the live result stays as it is.
     */
    public FusedResultSet fuse(IResultSet live) {
        if (this.table.getColumns() == null) {
            return null;
        }
        return new FusedResultSet(live, this.name, this.alias, this.table.getColumns());
    }
}
