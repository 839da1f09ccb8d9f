/*
 * A normalizer that turns LIKE predicates into equality comparisons in statements that pass the
 * basic target check.
 */
package CalvoRio;

import cdata.sql.IDataMetadata;
import cdata.sql.NormalizationOptions;
import cdata.sql.SqlParser;
import cdata.sql.SqlStatement;

import java.util.List;

/**
 * Transforms LIKE to equals.
 *
 */
public final class LikeToEqualsNormalizer extends BaseNormalizer {
    /**
     * Constructor.
     *
     * @param metadata Metadata.
     * @param warnings Warnings.
     */
    public LikeToEqualsNormalizer(IDataMetadata metadata, List<Exception> warnings) {
        super(NormalizationOptions.TransformLikeToEquals, metadata, warnings);
    }

    @Override
    public void normalize(SqlStatement statement, RewriteContext context) {
        try {
            // The modifier works on the statement through a new parser built for this call.
            new LikeToEqualsModifier().modify(new SqlParser(statement));
        } catch (Exception ex) {
            // A failure becomes a warning in the shared list and is not thrown to the caller.
            warnings.add(ex);
        }
    }

    @Override
    protected boolean isApplicable(SqlStatement statement) {
        return isBasicTarget(statement);
    }
}
