package CalvoRio;

import cdata.sql.IDataMetadata;
import cdata.sql.NormalizationOptions;
import cdata.sql.SqlStatement;

import java.util.List;

/**
 * Strips catalog qualifiers from column references. It runs only for statements that have
 * qualified columns, and errors go to the shared list.
 */
public final class CatalogQualifierNormalizer
  extends StatementNormalizer
{
  public CatalogQualifierNormalizer(IDataMetadata paramIDataMetadata, List<Exception> paramList)
  {
    super(NormalizationOptions.RemoveCatalogColumnQualifier, paramIDataMetadata, paramList);
  }
  
  @Override
  public void normalize(SqlStatement paramSqlStatement, RewriteContext paramRewriteContext)
  {
    new QualifierRemover(null, this.errors).process(paramSqlStatement, this.metadata, paramRewriteContext);
  }
  
  @Override
  protected boolean shouldNormalize(SqlStatement paramSqlStatement)
  {
    return hasQualifiedColumns(paramSqlStatement);
  }
}
