package CalvoRio;

import cdata.sql.IResultSet;

/**
 * Several statements of one text (SELECT 1; SELECT 2), run in order with the same parameters. The
 * result of the last one is returned; each earlier result is closed once the next statement has
 * run.
 */
public class MultiStatement extends StatementBase {
  private final StatementBase[] statements;

  public MultiStatement(PropertySource model, StatementBase[] statements) {
    setSource(model);
    this.statements = statements;
  }

  @Override
  public IResultSet execute() throws Exception {
    IResultSet last = null;
    for (StatementBase stmt : this.statements) {
      IResultSet rs;
      try {
        rs = stmt.execute(this.parameters);
      } catch (Exception e) {
        if (last != null)
          last.close();
        throw e;
      }
      if (last != null)
        last.close();
      last = rs;
    }
    return processResult(last);
  }
}
