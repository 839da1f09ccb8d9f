package CalvoRio;

import cdata.sql.IDataMetadata;

import java.util.List;

/**
 * SelectStatementRewriter under the name the sub-query normalizer uses.
 */
public class StatementRewriter extends SelectStatementRewriter {
    public StatementRewriter(SqlRewriter rewriter, List<Exception> errors, IDataMetadata metadata, RewriteContext context) {
        super(rewriter, errors, metadata, context);
    }
}
