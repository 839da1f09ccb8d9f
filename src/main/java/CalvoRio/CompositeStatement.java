package CalvoRio;

import cdata.sql.SqlSelectStatement;

/**
 * A SELECT whose select list the engine reads in pages, one query per page, and puts back
 * together row by row. It is a copy of the query it is made from, and it is its own slicing
 * options; a plain composite statement names no pages, which the slice rewriter rejects.
 */
public class CompositeStatement extends SqlSelectStatement implements SliceOptions {

    public CompositeStatement(SqlSelectStatement query) {
        super(query.getDialectProcessor());
        copyFrom(query);
    }
}
