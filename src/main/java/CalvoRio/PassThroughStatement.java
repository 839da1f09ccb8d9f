package CalvoRio;

import cdata.sql.IDataAccess;
import cdata.sql.IDataStatement;
import cdata.sql.SQLQuery;

/**
 * Text sent to the source as it is written (QueryPassthrough, or a statement the parser keeps as
 * text): its data statement is marked pass-through, so the source runs the original text.
 */
public class PassThroughStatement extends StatementBase {
  @Override
  protected IDataStatement createStatement(IDataAccess dataAccess, SQLQuery query) throws Exception {
    IDataStatement stmt = super.createStatement(dataAccess, query);
    stmt.setConfig(stmt.getConfig().toBuilder().queryPassThrough(true).build());
    return stmt;
  }
}
