package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.SqlColumn;
import cdata.sql.SqlTable;

/**
 * Told of each column ColumnResolver walks: the table it belongs to (null for a computed column),
 * the column as written and its metadata, or the error of a column that cannot be found, which the
 * visitor may mark as handled. ColumnResolver calls these visit; ColumnMetaBuilder implements them
 * as visitColumn and visitColumnError.
 */
public interface ColumnVisitor {
    void visitColumn(ColumnMetaBuilder builder, SqlTable table, SqlColumn column, ColumnInfo info) throws Exception;

    void visitColumnError(ColumnMetaBuilder builder, SqlTable table, SqlColumn column, EvaluationException error,
                          boolean[] handled) throws Exception;

    default void visit(ColumnMetaBuilder builder, SqlTable table, SqlColumn column, ColumnInfo info) throws Exception {
        visitColumn(builder, table, column, info);
    }

    default void visit(ColumnMetaBuilder builder, SqlTable table, SqlColumn column, EvaluationException error,
                       boolean[] handled) throws Exception {
        visitColumnError(builder, table, column, error, handled);
    }
}
