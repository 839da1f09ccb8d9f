/*
 * Normalizes ORDER BY string expressions by running a StrExprOrderByModifier over a parser built
 * from the statement.
 */
package CalvoRio;

import cdata.sql.IDataMetadata;
import cdata.sql.NormalizationOptions;
import cdata.sql.SqlParser;
import cdata.sql.SqlStatement;

import java.util.List;

final class SqlNormalizer extends BaseNormalizer {
    public SqlNormalizer(IDataMetadata i_dmd, List<Exception> processErrors) {
        super(NormalizationOptions.StrExprOrderBy, i_dmd, processErrors);
    }

    @Override
    public void normalize(SqlStatement statement, RewriteContext ctx) {
        try {
            StrExprOrderByModifier normalizer = new StrExprOrderByModifier();
            normalizer.modify(new SqlParser(statement));
        } catch (Exception e) {
            this.errors.add(e);
        }
    }

    @Override
    protected boolean needsNormalization(SqlStatement statement) {
        // Delegates the decision to the base class's applicability test.
        return isApplicable(statement);
    }
}
