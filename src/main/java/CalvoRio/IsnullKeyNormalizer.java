/*
 * Statement normalizer for the MinimizeIsnullKeyColumn option that hands each accepted statement,
 * wrapped in a SqlParser, to a StatementModifier built over the metadata.
 */
package CalvoRio;

import cdata.sql.IDataMetadata;
import cdata.sql.NormalizationOptions;
import cdata.sql.SqlParser;
import cdata.sql.SqlStatement;

import java.util.List;

final class IsnullKeyNormalizer extends StatementNormalizer {
    public IsnullKeyNormalizer(IDataMetadata metadata, List<Exception> errors) {
        super(NormalizationOptions.MinimizeIsnullKeyColumn, metadata, errors);
    }

    @Override
    protected boolean accepts(SqlStatement statement) {
        return this.canNormalize(statement);
    }

    @Override
    public void normalize(SqlStatement statement, RewriteContext context) {
        // Any exception is appended to the shared errors list instead of escaping normalize, and
        // the statement keeps whatever changes modify made before failing.
        try {
            StatementModifier modifier = new StatementModifier(this.metadata);
            SqlParser parser = new SqlParser(statement);
            modifier.modify(parser);
        } catch (Exception e) {
            this.errors.add(e);
        }

    }
}
