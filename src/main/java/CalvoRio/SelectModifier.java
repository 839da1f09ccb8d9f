/*
 * A parser filter that hands each SELECT it sees to a QueryModifier bound to the filter's data
 * access.
 */
package CalvoRio;

import cdata.sql.IDataAccess;
import cdata.sql.SqlParser;
import cdata.sql.SqlSelectStatement;

final class SelectModifier extends SqlParserFilter {

    private IDataAccess access;

    public SelectModifier(SqlParserFilter parent, IDataAccess access) {
        super(parent);

        this.access = access;
    }

    @Override
    protected void modifySelect(SqlSelectStatement select) throws Exception {
        // A new QueryModifier and parser wrapper are built for each select, so no modifier state
        // carries over between selects.
        QueryModifier modifier = new QueryModifier(this.access);
        SqlParser query = new SqlParser(select);
        modifier.modify(query);
    }
}
