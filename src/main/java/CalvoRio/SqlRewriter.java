package CalvoRio;

import cdata.sql.IDataMetadata;
import cdata.sql.SqlStatement;

import java.util.List;

/**
 * A rewrite of a whole statement. Rewriters are chained through their parent, and a rewriter
 * hands the statements nested in the one it rewrites back to itself through
 * SelectStatementRewriter. The hook stands under several names: each subclass overrides one link
 * of the chain rewrite, rewriteStatement, apply, expandStatement, normalize, and callers may call
 * any of them. annotate and process run the chain and add a failure to the errors list instead of
 * throwing.
 */
public abstract class SqlRewriter {
    private final SqlRewriter parent;
    protected final List<Exception> errors;
    protected final List<Exception> warnings;
    protected final List<Exception> exceptions;
    protected final List<Exception> settings;

    protected SqlRewriter(SqlRewriter parent, List<Exception> errors) {
        this.parent = parent;
        this.errors = errors;
        this.warnings = errors;
        this.exceptions = errors;
        this.settings = errors;
    }

    public SqlRewriter getParent() {
        return parent;
    }

    public void rewrite(SqlStatement statement, IDataMetadata metadata, RewriteContext context) throws Exception {
        rewriteStatement(statement, metadata, context);
    }

    public void rewriteStatement(SqlStatement statement, IDataMetadata metadata, RewriteContext context) throws Exception {
        apply(statement, metadata, context);
    }

    public void apply(SqlStatement statement, IDataMetadata metadata, RewriteContext context) throws Exception {
        expandStatement(statement, metadata, context);
    }

    public void expandStatement(SqlStatement statement, IDataMetadata metadata, RewriteContext context) throws Exception {
        normalize(statement, metadata, context);
    }

    public void normalize(SqlStatement statement, IDataMetadata metadata, RewriteContext context) throws Exception {
    }

    /**
     * Runs the rewrite; a failure is added to the errors list.
     */
    public void annotate(SqlStatement statement, IDataMetadata metadata, RewriteContext context) {
        try {
            rewrite(statement, metadata, context);
        } catch (Exception e) {
            errors.add(e);
        }
    }

    /**
     * Runs the rewrite; a failure is added to the errors list.
     */
    public void process(SqlStatement statement, IDataMetadata metadata, RewriteContext context) {
        annotate(statement, metadata, context);
    }
}
