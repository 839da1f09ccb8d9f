/*
 * A normalizer that adds table names to column references. It applies only to statements that pass
 * the base class's basic or extended target checks.
 */
package CalvoRio;

import cdata.sql.IDataMetadata;
import cdata.sql.NormalizationOptions;
import cdata.sql.SqlStatement;

import java.util.List;

/**
 * Annotates column names with the table name.
 *
 */
final class TableNameAnnotator extends BaseNormalizer {
    /**
     * Constructor.
     *
     * @param metadata Metadata.
     * @param warnings Warnings.
     */
    public TableNameAnnotator(IDataMetadata metadata, List<Exception> warnings) {
        super(NormalizationOptions.AnnotateTableName, metadata, warnings);
    }

    @Override
    public void normalize(SqlStatement statement, RewriteContext context) {
        // Each call builds a new walker that shares this normalizer's warnings list, so problems
        // found while annotating are collected there.
        new QualifiedQueryRewriter(null, warnings)
                .annotate(statement, metadata, context);
    }

    @Override
    protected boolean isApplicable(SqlStatement statement) {
        return isBasicTarget(statement) || isExtendedTarget(statement);
    }
}
