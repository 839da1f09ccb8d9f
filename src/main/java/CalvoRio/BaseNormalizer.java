package CalvoRio;

import cdata.sql.IDataMetadata;
import cdata.sql.NormalizationOptions;
import cdata.sql.SqlColumn;
import cdata.sql.SqlConditionNode;
import cdata.sql.SqlDeleteStatement;
import cdata.sql.SqlExpression;
import cdata.sql.SqlModifier;
import cdata.sql.SqlParser;
import cdata.sql.SqlInsertStatement;
import cdata.sql.SqlQueryStatement;
import cdata.sql.SqlStatement;
import cdata.sql.SqlUpdateStatement;

import java.util.List;

/**
 * One normalization a NormalizationOptions value switches on. The normalize driver asks appliesTo
 * first, then calls normalize; a normalizer adds its failures to the shared list (as errors or
 * warnings, one list) instead of throwing, so the other normalizations still run.
 */
public abstract class BaseNormalizer {
    private final NormalizationOptions option;
    protected final IDataMetadata metadata;
    protected final List<Exception> errors;
    protected final List<Exception> warnings;

    protected BaseNormalizer(NormalizationOptions option, IDataMetadata metadata, List<Exception> errors) {
        this.option = option;
        this.metadata = metadata;
        this.errors = errors;
        this.warnings = errors;
    }

    public NormalizationOptions getOption() {
        return option;
    }

    /**
     * The normalization under its several names: a subclass overrides one link of normalize,
     * normalizeStatement, process. A failure of the last two goes to the errors list.
     */
    public void normalize(SqlStatement statement, RewriteContext context) {
        try {
            normalizeStatement(statement, context);
        } catch (Exception e) {
            errors.add(e);
        }
    }

    public void normalizeStatement(SqlStatement statement, RewriteContext context) throws Exception {
        process(statement, context);
    }

    public void process(SqlStatement statement, RewriteContext context) throws Exception {
    }

    /**
     * The applicability test under its several names: each subclass overrides one link and the
     * chain ends in isBasicTarget.
     */
    protected boolean appliesTo(SqlStatement statement) {
        return accepts(statement);
    }

    protected boolean accepts(SqlStatement statement) {
        return needsNormalization(statement);
    }

    protected boolean needsNormalization(SqlStatement statement) {
        return shouldNormalize(statement);
    }

    protected boolean shouldNormalize(SqlStatement statement) {
        return acceptsStatement(statement);
    }

    protected boolean acceptsStatement(SqlStatement statement) {
        return isApplicable(statement);
    }

    protected boolean isApplicable(SqlStatement statement) {
        return isBasicTarget(statement);
    }

    /**
     * The statements with clauses to normalize: queries, UPDATE and DELETE.
     */
    protected boolean isBasicTarget(SqlStatement statement) {
        return supportsRewrite(statement) || supportsModify(statement);
    }

    protected boolean isSupportedStatement(SqlStatement statement) {
        return isBasicTarget(statement);
    }

    /**
     * An INSERT that takes its rows from a query: its query has clauses to normalize too.
     */
    protected boolean isExtendedTarget(SqlStatement statement) {
        return statement instanceof SqlInsertStatement && ((SqlInsertStatement) statement).getSelect() != null;
    }

    /**
     * True when a column reference of the statement (or of one nested in it) names a catalog in
     * its table qualifier.
     */
    protected boolean hasQualifiedColumns(SqlStatement statement) {
        boolean[] found = {false};
        try {
            new SqlModifier() {
                @Override
                protected SqlColumn modifyColumn(SqlColumn column) throws Exception {
                    found[0] |= QualifierRemover.hasCatalog(column);
                    return super.modifyColumn(column);
                }

                @Override
                protected SqlConditionNode modifyCondition(SqlConditionNode condition) throws Exception {
                    return ExpressionWalker.keepsTrue(condition) ? condition : super.modifyCondition(condition);
                }

                @Override
                protected SqlExpression modifyExpression(SqlExpression expression) throws Exception {
                    found[0] |= QualifierRemover.hasCatalog(expression);
                    return super.modifyExpression(expression);
                }
            }.modify(new SqlParser(statement));
        } catch (Exception e) {
            errors.add(e);
        }
        return found[0];
    }

    protected boolean isQueryStatement(SqlStatement statement) {
        return statement instanceof SqlQueryStatement;
    }

    protected boolean supportsRewrite(SqlStatement statement) {
        return statement instanceof SqlQueryStatement;
    }

    protected boolean supportsModify(SqlStatement statement) {
        return statement instanceof SqlUpdateStatement || statement instanceof SqlDeleteStatement;
    }

    /**
     * A basic target, with metadata to look its columns up in.
     */
    protected boolean canNormalize(SqlStatement statement) {
        return metadata != null && isBasicTarget(statement);
    }

    /**
     * Called by the driver: the applicability test, then the normalization.
     */
    final void apply(SqlStatement statement, RewriteContext context) {
        if (appliesTo(statement)) {
            normalize(statement, context);
        }
    }
}
