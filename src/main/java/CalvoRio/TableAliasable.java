package CalvoRio;

import cdata.sql.SqlTable;

/**
 * A node whose table alias can be set from outside, so it reports the alias of the table it is
 * shown under.
 */
public interface TableAliasable {
    void setAliasTable(SqlTable alias);
}
