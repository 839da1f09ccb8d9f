/*
 * Removes a SELECT's GROUP BY when each grouped expression is either a constant column or a column
 * whose alias names a constant column in the select list or in a nested query it reads from.
 * rewrite walks both sides of a UNION, lets SelectStatementRewriter adjust the columns first, and
 * then tests each grouped expression with findConstantAlias.
 */
package CalvoRio;

import cdata.sql.IDataMetadata;
import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlConstantColumn;
import cdata.sql.SqlExpression;
import cdata.sql.SqlGeneralColumn;
import cdata.sql.SqlQueryStatement;
import cdata.sql.SqlSelectStatement;
import cdata.sql.SqlSelectUnionStatement;
import cdata.sql.SqlStatement;
import cdata.sql.SqlTable;

import java.util.List;

public class GroupByEliminator extends SqlRewriter {
  public GroupByEliminator(SqlRewriter sqlrewriter, List<Exception> list) {
    super(sqlrewriter, list);
  }
  
  @Override
  public void rewrite(SqlStatement sqlstatement, IDataMetadata idatametadata, RewriteContext rewritecontext) throws Exception {
    // Statements that are not queries pass through unchanged.
    if (!(sqlstatement instanceof SqlQueryStatement))
      return; 
    if (sqlstatement instanceof SqlSelectUnionStatement) {
      rewrite(((SqlSelectUnionStatement)sqlstatement).getLeft(), idatametadata, rewritecontext);
      rewrite(((SqlSelectUnionStatement)sqlstatement).getRight(), idatametadata, rewritecontext);
      return;
    } 
    SqlSelectStatement sqlselectstatement = (SqlSelectStatement)sqlstatement;
    SelectStatementRewriter selectstatementrewriter = new SelectStatementRewriter(this, errors, idatametadata, rewritecontext);
    // Column changes apply to every SELECT reached, with or without a GROUP BY.
    selectstatementrewriter.modifyColumns(sqlselectstatement);
    SqlCollection<SqlExpression> sqlcollection = sqlselectstatement.getGroupBy();
    if (sqlcollection == null || sqlcollection.size() == 0)
      return; 
    // The GROUP BY is dropped only when every grouped expression is a constant.
    for (int i = 0; i < sqlcollection.size(); i++) {
      SqlExpression sqlexpression = sqlcollection.get(i);
      if (sqlexpression instanceof SqlConstantColumn)
        continue; 
      // Any grouped expression other than a constant or a general column keeps the whole GROUP BY.
      if (!(sqlexpression instanceof SqlGeneralColumn))
        return; 
      SqlGeneralColumn sqlgeneralcolumn = (SqlGeneralColumn)sqlexpression;
      if (!findConstantAlias(sqlgeneralcolumn, sqlselectstatement))
        return; 
    } 
    // e.g. GROUP BY k where the select list holds a constant column aliased K: the alias match
    // ignores case, so the clause is replaced by an empty collection.
    sqlselectstatement.setGroupByClause(new SqlCollection<SqlExpression>(), false);
  }
  
  /**
   * Looks for a select column with the same alias, ignoring case, that is a constant column; if
   * none matches and the FROM table is a nested query, it searches that query the same way, one
   * level per call.
   */
  private boolean findConstantAlias(SqlGeneralColumn sqlgeneralcolumn, SqlQueryStatement sqlquerystatement) {
    SqlCollection<SqlColumn> sqlcollection = sqlquerystatement.getColumns();
    for (int i = 0; i < sqlcollection.size(); i++) {
      SqlColumn sqlcolumn = sqlcollection.get(i);
      if (StringUtil2.equalsIgnoreCase(sqlgeneralcolumn.getAlias(), sqlcolumn.getAlias()) && sqlcolumn instanceof SqlConstantColumn)
        return true; 
    } 
    SqlTable sqltable = sqlquerystatement.getTable();
    if (sqltable.isNestedQueryTable())
      return findConstantAlias(sqlgeneralcolumn, sqltable.getQuery()); 
    return false;
  }
}
