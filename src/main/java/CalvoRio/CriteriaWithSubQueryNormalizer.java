/*
 * Normalizes criteria that contain subqueries by handing each accepted statement to a newly made
 * SubQueryNormalizer configured with the same option. That normalizer shares this instance's
 * errors list, so its failures reach the same caller.
 */
package CalvoRio;

import cdata.sql.IDataMetadata;
import cdata.sql.NormalizationOptions;
import cdata.sql.SqlQueryStatement;
import cdata.sql.SqlStatement;

import java.util.List;

final class CriteriaWithSubQueryNormalizer extends BaseNormalizer
{    
    public CriteriaWithSubQueryNormalizer(IDataMetadata metadata, List<Exception> errors)
    {
        super(NormalizationOptions.CriteriaWithSubQuery, metadata, errors);
    }

    @Override
    public void normalizeStatement(SqlStatement statement, RewriteContext context) throws Exception
    {
        SubQueryNormalizer flattener = new SubQueryNormalizer(
            NormalizationOptions.CriteriaWithSubQuery, null,  errors );

        // The cast requires a SqlQueryStatement; any other statement type raises
        // ClassCastException.
        flattener.normalize((SqlQueryStatement)statement, metadata, context);
    }

    @Override
    protected boolean acceptsStatement(
        SqlStatement statement)
    {
        // Acceptance relies entirely on the base class's supported-statement check.
        return isSupportedStatement(statement);
    }
}
