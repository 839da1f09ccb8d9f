/*
 * Rewrites each correlated scalar subquery in a SELECT list into a LEFT JOIN against a grouped
 * copy of that subquery. Unions are handled by recursing into both sides, and each plain SELECT
 * first goes through SelectStatementRewriter. For each subquery column, collectCorrelatedColumns
 * finds the subquery-table columns named in its WHERE clause. Those columns become extra output
 * and GROUP BY columns, the WHERE clause becomes the join condition, and the outer column is
 * replaced by a reference to the nested query's aliased result. nestedQueryCount is shared by
 * every statement this instance rewrites, so aliases stay distinct.
 */
package CalvoRio;

import cdata.sql.ComparisonType;
import cdata.sql.IDataMetadata;
import cdata.sql.JoinType;
import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlCondition;
import cdata.sql.SqlConditionExists;
import cdata.sql.SqlConditionInSelect;
import cdata.sql.SqlConditionNode;
import cdata.sql.SqlConditionNot;
import cdata.sql.SqlCriteria;
import cdata.sql.SqlExpression;
import cdata.sql.SqlFormulaColumn;
import cdata.sql.SqlGeneralColumn;
import cdata.sql.SqlQueryStatement;
import cdata.sql.SqlSelectStatement;
import cdata.sql.SqlSelectUnionStatement;
import cdata.sql.SqlStatement;
import cdata.sql.SqlSubQueryColumn;
import cdata.sql.SqlSubQueryExpression;
import cdata.sql.SqlTable;
import cdata.sql.SqlUtilities;
import cdata.sql.SqlValue;
import cdata.sql.SqlValueExpression;
import cdata.sql.SqlValueType;

import java.util.List;

/**
 * Converts correlated subqueries of the form:
 * 
 * SELECT EMPLOYEE_ID, EMPLOYEE_NAME,
 * 		(SELECT SALARY FROM SALARY 
 * 		 WHERE SALARY_EMPLOYEE_ID=EMPLOYEE_ID)
 * FROM EMPLOYEE;
 * 
 * into a left join with a grouped nested query:
 * 
 * SELECT EMPLOYEE_ID, EMPLOYEE_NAME, NESTED_QUERY1.SALARY
 * FROM EMPLOYEE LEFT JOIN
 * 		(SELECT MAX(SALARY) AS SALARY, SALARY_EMPLOYEE_ID
 * 		 FROM SALARY
 * 		 GROUP BY SALARY_EMPLOYEE_ID) AS NESTED_QUERY1
 * 		ON NESTED_QUERY1.SALARY_EMPLOYEE_ID=EMPLOYEE.EMPLOYEE_ID
 */
public class CorrelatedSubqueryRewriter extends SqlRewriter
{
  /**
   * Suffix for the next nested query alias: the first is NESTED_QUERY1, the next NESTED_QUERY2,
   * and so on.
   */
  private int nestedQueryCount = 1;

  public CorrelatedSubqueryRewriter(SqlRewriter parent, List<Exception> warnings)
  {
    super(parent, warnings);
  }

  @Override
  public void rewrite(SqlStatement cmd, IDataMetadata databaseMapper, RewriteContext ctx) throws Exception
  {
    // Statements other than queries pass through untouched.
    if (!(cmd instanceof SqlQueryStatement))
      return;

    if (cmd instanceof SqlSelectUnionStatement)
    {
      SqlSelectUnionStatement unionCmd = (SqlSelectUnionStatement)cmd;

      this.rewrite(unionCmd.getLeft(), databaseMapper, ctx);
      this.rewrite(unionCmd.getRight(), databaseMapper, ctx);

      return;
    }

    SqlSelectStatement selectCommand = (SqlSelectStatement)cmd;

    // call the SelectStatementRewriter to do this work.
    SelectStatementRewriter rewriter = new SelectStatementRewriter(this, this.warnings, databaseMapper, ctx);
    rewriter.rewriteSelect(selectCommand);

    // Statements with a GROUP BY are left as they are.
    if (selectCommand.getGroupBy() != null && selectCommand.getGroupBy().size()>0)
      return;

    SqlCollection<SqlColumn> cols = selectCommand.getColumns();
    // Columns are replaced in place by index, so the loop visits each original column once.
    for (int n = 0; n < cols.size(); n++)
    {
      SqlColumn col = cols.get(n);
      if (!(col instanceof SqlSubQueryColumn))
        continue;

      SqlSubQueryColumn subColumn = (SqlSubQueryColumn)col;
      // Only the query inside the subquery expression is used; of the outer column, just its alias
      // is kept.
      SqlQueryStatement sqlQuery = ((SqlSubQueryExpression)subColumn.getExpr()).getQuery();

      // Read again on each pass: after one rewrite the table is already a join, so a second
      // subquery column joins onto that join.
      SqlTable sourceTable = selectCommand.getTable();
      SqlTable subqueryTable = sqlQuery.getTable();

      SqlCollection<SqlColumn> sqlColumns = new SqlCollection<SqlColumn>();
      // A subquery whose criteria name no column of its own table, or that contain IN (SELECT) or
      // EXISTS, is not treated as correlated and stays as it is.
      boolean correlated = collectCorrelatedColumns(sqlQuery.getCriteria(), subqueryTable, sqlColumns);
      if (!correlated)
        continue;

      SqlCollection<SqlColumn> subQueryColumns = sqlQuery.getColumns();
      // Only the first select column is rewritten; the grouped columns are appended after it.
      SqlColumn firstColumn = subQueryColumns.get(0);
      String sqlColumnAlias = (subColumn.hasAlias()) ? subColumn.getAlias() : null;

      boolean isCount = false;

      //
      // Rewrite the sub-query column: an aggregate keeps its function and takes
      // the column's alias; any other column is wrapped in MAX().
      // 
      if (this.isAggregate(firstColumn))
      {
        SqlFormulaColumn originalFormulaColumn = (SqlFormulaColumn)firstColumn;

        isCount = (StringUtil.equalsIgnoreCase("COUNT", originalFormulaColumn.getColumnName())||
                   StringUtil.equalsIgnoreCase("COUNT_BIG", originalFormulaColumn.getColumnName()));
        // With an outer alias, the aggregate is rebuilt under that name. Without one, the
        // aggregate's own alias is the name the outer query will select.
        if (sqlColumnAlias != null)
        {
          SqlFormulaColumn updatedFormulaColumn = new SqlFormulaColumn(originalFormulaColumn.getColumnName(), sqlColumnAlias, originalFormulaColumn.getParameters(), true, originalFormulaColumn.getOverClause());
          SqlColumn updatedColumn = updatedFormulaColumn;
          subQueryColumns.set(0, updatedColumn);
        }
        else
          sqlColumnAlias = firstColumn.getAlias();
      }
      else
      {
        // A plain column is wrapped in MAX so the grouped query yields one value per key, as
        // SALARY becomes MAX(SALARY) AS SALARY in the class example.
        SqlCollection<SqlExpression> sqlParms = new SqlCollection<SqlExpression>();
        sqlParms.add(subQueryColumns.get(0));
        if (sqlColumnAlias == null)
          sqlColumnAlias = SqlFormulaColumn.buildName("MAX", sqlParms);

        // construct w/ alias set
        SqlFormulaColumn maxColumn = new SqlFormulaColumn("MAX", sqlColumnAlias, sqlParms);

        subQueryColumns.set(0, maxColumn);
      }

      // pull out the criteria node
      SqlConditionNode subCriteria = sqlQuery.getCriteria();
      // The criteria are detached before the query becomes a derived table, since they turn into
      // the ON clause.
      sqlQuery.setCriteria(null);

      // The correlated columns must be both selected and grouped so the join condition can
      // reference them from outside.
      subQueryColumns.addAll(sqlColumns);

      for (int n2 = 0; n2 < sqlColumns.size(); n2++)
        sqlQuery.getGroupBy().add(sqlColumns.get(n2));

      // A limit on the grouped query would apply to its groups as a whole, so it is cleared.
      if(sqlQuery.getLimit() > 0)
      {
        sqlQuery.setLimitExpr(null);
      }

      String nestedQueryName = "NESTED_QUERY" + this.nestedQueryCount++;
      SqlTable nestedTable = new SqlTable.NestedQueryBuilder(sqlQuery).setAlias(nestedQueryName).build();

      // References to the subquery's table in the criteria are redirected to the nested alias,
      // e.g. SALARY.SALARY_EMPLOYEE_ID becomes NESTED_QUERY1.SALARY_EMPLOYEE_ID.
      SqlConditionNode joinCriteria = (SqlConditionNode)RewriteUtils.replaceTables(subCriteria, null, new TableReplacer(subqueryTable, SqlTable.createBuilder(nestedQueryName).build()));
      // LEFT keeps outer rows that have no matching group; their nested columns come back null.
      selectCommand.setTable(RewriteUtils.join(sourceTable, nestedTable, JoinType.LEFT, false, false, joinCriteria));

      // Normalize the aggregated column to the outer query using the following rules:
      // 1) - If the column is COUNT(...), turn it into a CASE WHEN NESTED_QUERY_X IS NOT NULL
      //     THEN NESTED_QUERY_X ELSE 0 END
      // 2) - Otherwise select the aliased column from the nested query:
      //    select NESTED_QUERY1.ALIAS from NESTED_QUERY1
      if (isCount)
        cols.set(n, this.buildNotNullCase(nestedQueryName, sqlColumnAlias));
      else
      {
        SqlGeneralColumn genCol = new SqlGeneralColumn(SqlTable.createBuilder(nestedQueryName).build(), sqlColumnAlias);
        cols.set(n, genCol);
      }
    }
  }

  /**
   * True only for a formula column whose function name SqlUtilities knows as an aggregate.
   */
  private boolean isAggregate(SqlColumn col)
  {
    if (col instanceof SqlFormulaColumn)
    {
      SqlFormulaColumn formulaCol = (SqlFormulaColumn)col;

      return SqlUtilities.isKnownAggragation(formulaCol.getColumnName());
    }

    return false;
  }

  /**
   * Walks the criteria tree, adding each column on either side of a comparison whose table alias
   * matches sourceTable's alias, compared case-insensitively; columns without a table are skipped.
   * A false from any nested call ends the walk with false, and otherwise the answer is whether
   * anything has been collected.
   */
  private boolean collectCorrelatedColumns(SqlExpression sqlCriteria, SqlTable sourceTable, SqlCollection<SqlColumn> sqlColumns)
  {
    if (sqlCriteria instanceof SqlCondition)
    {
      SqlCondition condition = (SqlCondition)sqlCriteria;

      if (!this.collectCorrelatedColumns(condition.getLeft(), sourceTable, sqlColumns))
        return false;

      if (!this.collectCorrelatedColumns(condition.getRight(), sourceTable, sqlColumns))
        return false;
    }
    else if (sqlCriteria instanceof SqlConditionInSelect)
    {
      // Nested subqueries in the criteria make the subquery unsuitable for this rewrite.
      return false;
    }
    else if (sqlCriteria instanceof SqlConditionExists)
    {
      return false;
    }
    else if (sqlCriteria instanceof SqlConditionNot)
    {
      if (!this.collectCorrelatedColumns(((SqlConditionNot)sqlCriteria).getCondition(), sourceTable, sqlColumns))
        return false;
    }
    else if (sqlCriteria instanceof SqlCriteria)
    {
      SqlCriteria criteria = (SqlCriteria)sqlCriteria;

      if (criteria.getLeft() instanceof SqlGeneralColumn &&
        ((SqlGeneralColumn)criteria.getLeft()).getTable() != null)
      {
        SqlGeneralColumn col = (SqlGeneralColumn)criteria.getLeft();

        if (StringUtil.equalsIgnoreCase(sourceTable.getAlias(), col.getTable().getAlias()))
          sqlColumns.add(col);
      }

      if (criteria.getRight() instanceof SqlGeneralColumn &&
        ((SqlGeneralColumn)criteria.getRight()).getTable() != null)
      {
        SqlGeneralColumn col = (SqlGeneralColumn)criteria.getRight();

        if (StringUtil.equalsIgnoreCase(sourceTable.getAlias(), col.getTable().getAlias()))
          sqlColumns.add(col);
      }
    }

    return !sqlColumns.isEmpty();
  }

  /**
   * Builds CASE WHEN alias IS NOT NULL THEN alias ELSE 0 END under the same alias, so an outer row
   * with no matching group shows a count of 0 rather than null. Operands go in order: a leading
   * null, the WHEN test, the THEN value, the ELSE value.
   */
  private SqlFormulaColumn buildNotNullCase(String nestedQueryName, String columnAlias)
  {    
    SqlCollection<SqlExpression> whenThenElseOperands = new SqlCollection<SqlExpression>();
    SqlGeneralColumn isNotNullOperand = new SqlGeneralColumn(SqlTable.createBuilder(nestedQueryName).build(), columnAlias);
    SqlCriteria isNotNullCriteria = new SqlCriteria(isNotNullOperand, ComparisonType.IS_NOT, SqlValueExpression.getNullValueInstance());
       
    whenThenElseOperands.add(null);
    whenThenElseOperands.add(isNotNullCriteria); // when
    
    whenThenElseOperands.add(isNotNullOperand); // then
    whenThenElseOperands.add(new SqlValueExpression(new SqlValue(SqlValueType.NUMBER, "0"))); // else

    return new SqlFormulaColumn("CASE", columnAlias, whenThenElseOperands);
  }
}
