/*
 * Column rewrite rule that qualifies columns with the alias of one table, resolving a top-level
 * column through the select-list column with the same alias. appliesTo selects general columns but
 * leaves a wildcard inside COUNT alone. apply performs the rewrite and returns the expression
 * unchanged for queries with joins or cross apply.
 */
package CalvoRio;

import cdata.sql.SqlColumn;
import cdata.sql.SqlExpression;
import cdata.sql.SqlFormulaColumn;
import cdata.sql.SqlGeneralColumn;
import cdata.sql.SqlTable;
import cdata.sql.SqlWildcardColumn;

import java.util.Iterator;

final class WildcardColumnResolver
  implements ColumnRewriteRule
{
  private final SqlTable table;
  /**
   * Built lazily on the first formula match and reused by later apply calls.
   */
  private TableContext tableContext;
  
  public WildcardColumnResolver(SqlTable table)
  {
    this.table = table;
  }
  
  @Override
  public boolean appliesTo(SqlExpression expression, SqlExpression parent)
  {
    if ((expression instanceof SqlWildcardColumn) && (parent instanceof SqlFormulaColumn))
    {
      String functionName = ((SqlFormulaColumn)parent).getColumnName();
      if (StringUtil2.equalsIgnoreCase("COUNT", functionName)) {
        return false;
      }
    }
    return expression instanceof SqlGeneralColumn;
  }
  
  @Override
  public SqlExpression apply(SqlExpression expression, SqlExpression parent)
  {
    if ((this.table.getQuery().getJoins().size() > 0) || (this.table.getQuery().isCrossApply())) {
      return expression;
    }
    // The cast relies on appliesTo having accepted the expression.
    SqlGeneralColumn column = (SqlGeneralColumn)expression;
    String alias = this.table.getAlias();
    // A nested column is qualified directly, without consulting the select list.
    if (parent != null)
    {
      return new ExpressionBuilder().column(column).table(SqlTable.createBuilder(alias).build()).build();
    }
    Iterator<SqlColumn> selectColumns = this.table.getQuery().getColumns().iterator();
    while (selectColumns.hasNext())
    {
      SqlColumn selectColumn = selectColumns.next();
      // Aliases compare case-insensitively and the first matching select column wins. A formula
      // match is expanded through ExpressionWalker, any other match is used itself qualified with
      // the alias, and with no match the original column is qualified.
      if (StringUtil2.equalsIgnoreCase(column.getAlias(), selectColumn.getAlias()))
      {
        if ((selectColumn instanceof SqlFormulaColumn))
        {
          if (this.tableContext == null) {
            this.tableContext = new TableContext(this.table);
          }
          return ExpressionWalker.replaceColumn(column, parent, this.tableContext);
        }
        return new ExpressionBuilder().column(selectColumn).table(SqlTable.createBuilder(alias).build()).build();
      }
    }
    return new ExpressionBuilder().column(column).table(SqlTable.createBuilder(alias).build()).build();
  }
}
