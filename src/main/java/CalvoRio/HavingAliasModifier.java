package CalvoRio;

import cdata.sql.CLAUSE_TYPE;
import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlGeneralColumn;
import cdata.sql.SqlModifier;

public final class HavingAliasModifier extends SqlModifier
{
  private final SqlCollection<SqlColumn> columns;
  private SqlCollection<SqlColumn> aliasedColumns;

  public HavingAliasModifier(SqlCollection<SqlColumn> columns)
  {
    this.columns = columns;

    // aliasedColumns stays null when no column has an alias, and modifyColumn uses that as its
    // early exit.
    for (SqlColumn column : this.columns)
    {
      if (column.hasAlias())
      {
        if (this.aliasedColumns == null)
          this.aliasedColumns = new SqlCollection<SqlColumn>();

        this.aliasedColumns.add(column);
      }
    }
  }

  @Override
  protected SqlColumn modifyColumn(SqlColumn column) throws Exception
  {
    // hit if there aren't any aliases
    if (this.aliasedColumns == null)
      return column;

    // make sure we're not in a sub select
    if (!this.statusStack.empty() && this.statusStack.peek().Clause != CLAUSE_TYPE.NONE)
      return column;

    // make sure we are in a having clause
    if (this.clauseType != CLAUSE_TYPE.HAVING)
      return column;

    // if the column is a SqlGeneralColumn, we can check for alias compliance
    if (column instanceof SqlGeneralColumn)
    {
      // Qualified names are never alias references, so they pass through unchanged.
      if (column.getTable() != null)
        return column;

      SqlColumn aliasedColumn = null;

      // see if we have a match already
      for (SqlColumn colCheck : this.aliasedColumns)
      {
        // The match ignores case, and the first select column whose alias matches wins; a copy of
        // it replaces the HAVING reference.
        if (StringUtil.equalsIgnoreCase(colCheck.getAlias(), column.getColumnName()))
        {
          aliasedColumn = colCheck;
          break;
        }
      }

      if (aliasedColumn != null)
        column = new ColumnCopyBuilder().from(aliasedColumn).build();
    }
    else
      return super.modifyColumn(column);

    return column;
  }
}
