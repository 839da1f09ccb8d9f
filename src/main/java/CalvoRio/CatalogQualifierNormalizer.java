/*
 * Normalizer for the RemoveCatalogColumnQualifier option. It runs only on statements that contain
 * qualified columns, and it hands the rewrite to a QualifierRemover together with the shared
 * metadata and error list.
 */
package CalvoRio;

import cdata.sql.IDataMetadata;
import cdata.sql.NormalizationOptions;
import cdata.sql.SqlStatement;

import java.util.List;

public final class CatalogQualifierNormalizer
  extends StatementNormalizer
{
  public CatalogQualifierNormalizer(IDataMetadata metadata, List<Exception> errors)
  {
    super(NormalizationOptions.RemoveCatalogColumnQualifier, metadata, errors);
  }
  
  @Override
  public void normalize(SqlStatement statement, RewriteContext context)
  {
    new QualifierRemover(null, this.errors).process(statement, this.metadata, context);
  }
  
  @Override
  protected boolean shouldNormalize(SqlStatement statement)
  {
    return hasQualifiedColumns(statement);
  }
}
