/*
 * A normalizer that removes duplicate values from IN lists in statements that pass the basic
 * target check.
 */
package CalvoRio;

import cdata.sql.IDataMetadata;
import cdata.sql.NormalizationOptions;
import cdata.sql.SqlParser;
import cdata.sql.SqlStatement;

import java.util.List;

/**
 * Removes duplicate values from IN lists.
 */
public final class InListDeduplicator extends BaseNormalizer {
    /**
     * Constructor.
     *
     * @param metadata Metadata.
     * @param warnings Warnings.
     */
    public InListDeduplicator(IDataMetadata metadata, List<Exception> warnings) {
        super(NormalizationOptions.DeduplicateInListValues, metadata, warnings);
    }

    @Override
    public void normalize(SqlStatement statement, RewriteContext context) {
        try {
            // A new parser is built over the statement on every call, and the deduplicator
            // modifies the statement through it.
            new SqlInListDeduplicator().modify(new SqlParser(statement));
        } catch (Exception ex) {
            // A failure is not thrown; it is added to the shared warnings list and normalization
            // goes on.
            warnings.add(ex);
        }
    }

    @Override
    protected boolean isApplicable(SqlStatement statement) {
        return isBasicTarget(statement);
    }
}
