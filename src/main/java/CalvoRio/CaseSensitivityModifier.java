/*
 * Picks a rewrite path for a SQL statement. Statements accepted by supportsRewrite go through an
 * ExpressionRewriter, whose case sensitivity comes from the connection's QueryEngineMode property.
 * Statements accepted by supportsModify go to a StatementModifier instead. Failures in the rewrite
 * path are added to the shared errors list rather than thrown.
 */
package CalvoRio;

import cdata.sql.IDataConnection;
import cdata.sql.IDataMetadata;
import cdata.sql.NormalizationOptions;
import cdata.sql.SqlParser;
import cdata.sql.SqlStatement;

import java.util.List;

final class CaseSensitivityModifier extends StatementNormalizer
{
  private IDataConnection connection;

  public CaseSensitivityModifier(IDataMetadata metadata, IDataConnection connection, List<Exception> errors)
  {
    super(NormalizationOptions.MinimizeCriteria, metadata, errors);
    this.connection = connection;
  }

  @Override
  public void normalize(SqlStatement sqlStatement, RewriteContext context) {
    if (supportsRewrite(sqlStatement)) {
      try {
        boolean caseSensitive = false;
        // Without a connection the rewrite runs case-insensitive. With one, it is case-sensitive
        // only when QueryEngineMode matches "CaseSensitive" through TextUtil.equalsIgnoreCase.
        if (this.connection != null) {
          String queryMode = this.connection.getConnectionProperty("QueryEngineMode");
          caseSensitive = TextUtil.equalsIgnoreCase("CaseSensitive", queryMode);
        }
        ExpressionRewriter rewriter = new ExpressionRewriter(caseSensitive);
        rewriter.modify(new SqlParser(sqlStatement));
      }
      catch (Exception e)
      {
        this.errors.add(e);
      }
    }
    else if (supportsModify(sqlStatement))
    {
      StatementModifier modifyStatement = new StatementModifier(null, this.errors);
      modifyStatement.modify(sqlStatement, this.metadata, context);
    }
  }

  @Override
  protected boolean appliesTo(SqlStatement sqlStatement) {
    return (supportsRewrite(sqlStatement)) || (supportsModify(sqlStatement));
  }
}
