/*
 * A SQL statement that only names a table. The constructor skips the leading keyword token, parses
 * a table reference and keeps just its catalog, schema and name. Visitors see only that table.
 * Cloning goes through a private constructor with no dialect and then copies state from the
 * original.
 */
package CalvoRio;

import cdata.sql.Dialect;
import cdata.sql.ISqlQueryVisitor;
import cdata.sql.SqlStatement;
import cdata.sql.SqlTable;
import cdata.sql.SqlTokenizer;

final class TableStatement extends SqlStatement
{
  public TableStatement(SqlTokenizer tokenizer, Dialect dialect) throws Exception
  {
    super(dialect);
    tokenizer.NextToken();

    SqlTable table = SqlTableParser.parseTable(tokenizer);
    // The table is rebuilt from catalog, schema and name alone, so nothing else carried by the
    // parsed table survives.
    targetTable = SqlTable.createBuilder(table.getCatalog(), table.getSchema(), table.getName()).build();
    tableName = targetTable.getName();
  }

  /**
   * Used only by clone. copyFrom fills in the state afterwards.
   */
  private TableStatement() {
    super(null);
  }

  @Override
  public void accept(ISqlQueryVisitor visitor) throws Exception
  {
    visitor.visit(targetTable);
  }

  @Override
  public Object clone() {
    TableStatement s = new TableStatement();
    s.copyFrom(this);
    return s;
  }

  @Override
  protected void copyFrom(SqlStatement stmt) {
    super.copyFrom(stmt);
  }
}
