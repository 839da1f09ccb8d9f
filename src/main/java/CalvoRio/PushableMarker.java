package CalvoRio;

import cdata.sql.SqlSubQueryExpression;

/**
 * A subquery that refers to no column of the enclosing statement: it runs once, and its value can
 * be put into the statement pushed to the source in its place.
 */
public class PushableMarker extends SubqueryNodeBase {
    public PushableMarker(SqlSubQueryExpression subQuery, String alias, FilterNode parent, boolean inGroup, QueryConnector connector,
                          QueryContext context) {
        super(alias, parent, subQuery, inGroup, connector, context);
    }

    /**
     * Its value does not depend on the rows of the enclosing statement.
     */
    @Override
    public boolean isDeferred() {
        return true;
    }
}
