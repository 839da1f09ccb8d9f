/*
 * A statement normalizer registered under the ConcatFlatten option. It accepts only query
 * statements and hands them to UnionColumnRewriter, together with this normalizer's metadata,
 * warnings list and rewrite context. process casts to SqlQueryStatement, so it must only receive
 * statements that accepts has admitted.
 */
package CalvoRio;

import cdata.sql.IDataMetadata;
import cdata.sql.NormalizationOptions;
import cdata.sql.SqlQueryStatement;
import cdata.sql.SqlStatement;

import java.util.List;

/**
 * Scans the statement tree and removes redundant CONCAT calls:
 * change CONCAT(CONCAT(a, b), c) to CONCAT(a, b, c).
 */
final class ConcatFlattenNormalizer extends StatementNormalizer
{
   public ConcatFlattenNormalizer(
         IDataMetadata metadata,
         List<Exception> warnings)
   {
      super(
         NormalizationOptions.ConcatFlatten,
         metadata,
         warnings);
   }

   @Override
   public void process(SqlStatement s, RewriteContext context) throws Exception
   {
      new UnionColumnRewriter(
         null,
         warnings).rewrite(
               (SqlQueryStatement)s, metadata, context);
   }

   @Override
   protected boolean accepts(SqlStatement s)
   {
      return isQueryStatement(s);
   }
}
