package CalvoRio;

import cdata.sql.SqlTable;

/**
 * TableAliasRewriter under the name the correlated sub-query rewriter uses.
 */
class TableReplacer extends TableAliasRewriter {
    TableReplacer(SqlTable from, SqlTable to) {
        super(from, to);
    }
}
