package CalvoRio;

import cdata.sql.SqlColumn;
import cdata.sql.SqlExpression;
import cdata.sql.SqlFormulaColumn;
import cdata.sql.SqlGeneralColumn;
import cdata.sql.SqlTable;
import cdata.sql.SqlWildcardColumn;

import java.util.Iterator;

/**
 * Qualifies columns with the table alias, or swaps in the select-list expression they refer to.
 */
final class WildcardColumnResolver
  implements ColumnRewriteRule
{
  private final SqlTable table;
  private TableContext tableContext;
  
  public WildcardColumnResolver(SqlTable paramSqlTable)
  {
    this.table = paramSqlTable;
  }
  
  @Override
  public boolean appliesTo(SqlExpression paramSqlExpression1, SqlExpression paramSqlExpression2)
  {
    // A wildcard inside COUNT is left as it is. Otherwise only general columns are rewritten.
    if ((paramSqlExpression1 instanceof SqlWildcardColumn) && (paramSqlExpression2 instanceof SqlFormulaColumn))
    {
      String str = ((SqlFormulaColumn)paramSqlExpression2).getColumnName();
      if (StringUtil2.equalsIgnoreCase("COUNT", str)) {
        return false;
      }
    }
    return paramSqlExpression1 instanceof SqlGeneralColumn;
  }
  
  @Override
  public SqlExpression apply(SqlExpression paramSqlExpression1, SqlExpression paramSqlExpression2)
  {
    // Only single-table queries are rewritten. With joins or cross apply the expression comes back
    // unchanged.
    if ((this.table.getQuery().getJoins().size() > 0) || (this.table.getQuery().isCrossApply())) {
      return paramSqlExpression1;
    }
    SqlGeneralColumn localSqlGeneralColumn = (SqlGeneralColumn)paramSqlExpression1;
    String str = this.table.getAlias();
    SqlExpression localSqlExpression1;
    // With a containing expression, the column is simply qualified with the alias and the select
    // list is not consulted.
    if (paramSqlExpression2 != null)
    {
      localSqlExpression1 = new ExpressionBuilder().column(localSqlGeneralColumn).table(SqlTable.createBuilder(str).build()).build();
      
      return localSqlExpression1;
    }
    // Looks for a select column with the same alias, compared case-insensitively. A formula column
    // replaces the reference and shares one lazily created TableContext. A plain column is
    // qualified with the table alias.
    Object localObject = this.table.getQuery().getColumns().iterator();
    while (((Iterator)localObject).hasNext())
    {
      SqlColumn localSqlColumn = (SqlColumn)((Iterator)localObject).next();
      if (StringUtil2.equalsIgnoreCase(localSqlGeneralColumn.getAlias(), localSqlColumn.getAlias()))
      {
        if ((localSqlColumn instanceof SqlFormulaColumn))
        {
          if (this.tableContext == null) {
            this.tableContext = new TableContext(this.table);
          }
          localObject = ExpressionWalker.replaceColumn(localSqlGeneralColumn, paramSqlExpression2, this.tableContext);
          
          return (SqlExpression)localObject;
        }
        localObject = new ExpressionBuilder().column(localSqlColumn).table(SqlTable.createBuilder(str).build()).build();
        
        return (SqlExpression)localObject;
      }
    }
    // No alias matched, so the original column is qualified with the table alias.
    localSqlExpression1 = new ExpressionBuilder().column(localSqlGeneralColumn).table(SqlTable.createBuilder(str).build()).build();
    
    return localSqlExpression1;
  }
}
