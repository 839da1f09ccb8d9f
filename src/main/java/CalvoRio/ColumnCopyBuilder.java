package CalvoRio;

import cdata.sql.SqlColumn;

/**
 * Builds a copy of a column, so the copy can stand in another clause without sharing the original
 * node.
 */
public class ColumnCopyBuilder {
    private SqlColumn source;

    public ColumnCopyBuilder from(SqlColumn column) {
        this.source = column;
        return this;
    }

    public SqlColumn build() {
        return source == null ? null : (SqlColumn) source.clone();
    }
}
