package CalvoRio;

import cdata.sql.SqlCriteria;

/**
 * Told of each comparison in the WHERE clauses ColumnResolver walks, sub-queries included.
 */
public interface CriteriaVisitor {
    void visit(ColumnMetaBuilder builder, SqlCriteria criteria) throws Exception;
}
