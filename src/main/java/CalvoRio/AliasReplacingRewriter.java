/*
 * Decides, for the base alias-replacing rewriter, which expressions in ORDER BY, GROUP BY and
 * HAVING may be swapped for a select-list alias, and which server-side columns each one depends
 * on. The base class asks three hooks: the option names that switch the feature on per clause,
 * whether a formula qualifies, and which columns it uses. Two nested SqlModifier walkers answer
 * the last two questions. AggregationChecker rejects any formula that holds an aggregate, a window
 * function or an analytic formula. ServerSideColumnCollector gathers the plain columns and the
 * server-evaluable formulas the expression references.
 */
package CalvoRio;

import cdata.sql.IFunctionResolver;
import cdata.sql.SqlAnalyticFormulaColumn;
import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlExpression;
import cdata.sql.SqlFormulaColumn;
import cdata.sql.SqlGeneralColumn;
import cdata.sql.SqlModifier;
import cdata.sql.SqlStatement;
import cdata.sql.SqlSubQueryColumn;
import cdata.sql.SqlTable;
import cdata.sql.SqlUtilities;
import cdata.sql.SqlValueExpression;

/**
 * Replaces expressions by their aliases in ORDER BY, GROUP BY and HAVING
 * clauses.
 *
 * <p>Expressions using aggregations (SUM, AVG etc) or window functions are
 * not supported.</p>
 */
public class AliasReplacingRewriter extends AliasReplacingRewriterBase
{
   public AliasReplacingRewriter(QueryPushdownPlanner context)
   {
      // A null refName is passed to the base when none is given.
      this(context, null);
   }

   public AliasReplacingRewriter(QueryPushdownPlanner context, String refName)
   {
      super(context, refName);
   }

   @Override
   protected SqlCollection<SqlColumn> getServerColumns(QueryPushdownPlanner context, SqlTable rootTable, SqlFormulaColumn formularColumn)
      throws Exception
   {
      // A new collector is made on every call because it accumulates into its own columns list and
      // never clears it.
      ServerSideColumnCollector arc = new ServerSideColumnCollector(context, rootTable);
      return arc.collect(formularColumn);
   }

   @Override
   protected boolean isSupported(QueryPushdownPlanner context, SqlFormulaColumn formulaColumn)
      throws Exception
   {
      // A new checker is needed per formula because its allowed flag only moves from true to false
      // and is never reset.
      AggregationChecker ac = new AggregationChecker();

      return ac.check(formulaColumn);
   }

   @Override
   protected String[] getOptionNames()
   {
      // One option name per clause, in the order ORDER BY, GROUP BY, HAVING.
      String[] options = { "ReplaceAliasInOrderBy", "ReplaceAliasInGroupBy", "ReplaceAliasInHaving" };
      return options;
   }

   /**
    * Collects the server side columns of an expression.
    */
   class ServerSideColumnCollector extends SqlModifier
   {
      private final QueryPushdownPlanner context;
      private final SqlTable rootTable;

      /**
       * Filled in the order the walk reaches the columns.
       */
      private final SqlCollection<SqlColumn> columns = new SqlCollection<SqlColumn>();

      ServerSideColumnCollector(QueryPushdownPlanner context, SqlTable rootTable)
      {
         this.context = context;
         this.rootTable = rootTable;
      }

      public SqlCollection<SqlColumn> collect(SqlExpression expression)
         throws Exception
      {
         // The rewritten expression returned by the walk is discarded; only the columns gathered
         // as a side effect matter, and a second call on the same instance appends to the same
         // list.
         modifyExpression(expression);
         return columns;
      }

      @Override
      protected boolean processStatement(SqlStatement statement)
         throws Exception
      {
         return true;
      }

      @Override
      protected SqlExpression modifyExpression(SqlExpression expression)
         throws Exception
      {
         // Don't touch values.
         if (expression instanceof SqlValueExpression)
         {
            // Literal values reference no columns, so the walk stops here.
            return expression;
         }
         return super.modifyExpression(expression);
      }

      @Override
      protected SqlColumn modifyColumn(SqlColumn column)
         throws Exception
      {
         // Ignore subqueries.
         if (column instanceof SqlSubQueryColumn)
         {
            // Subqueries are not entered, so columns inside them are never collected.
            return column;
         }

         // Server side columns.
         if (column instanceof SqlGeneralColumn)
         {
            // A general column is recorded as a dependency and not descended into.
            columns.add(column);
            return column;
         }

         // Scan the formula column.
         if (column instanceof SqlFormulaColumn)
         {
            IFunctionResolver functionResolver = getFunctionResolver2(
               context);
            SqlFormulaColumn fc = (SqlFormulaColumn)column;
            SqlTable table = fc.getTable();
            if (table == null)
            {
               // A formula that names no table is resolved against the statement's root table.
               table = rootTable;
            }
            // When the resolver accepts the whole formula as a server-side function, it is
            // recorded as a single unit and its arguments are not visited. Otherwise it goes to
            // the base traversal.
            if (functionResolver.isServerSideFunction(table, fc, false))
            {
               columns.add(column);
               return column;
            }
         }
         return super.modifyColumn(column);
      }
   }

   /**
    * Traverse expression to check if aggregations are used.
    */
   class AggregationChecker extends SqlModifier
   {
      /**
       * Starts true; any disallowed node seen later sets it to false for good.
       */
      private boolean allowed = true;

      @Override
      protected SqlColumn modifyColumn(SqlColumn column)
         throws Exception
      {
         // Handle analytics.
         if (column instanceof SqlAnalyticFormulaColumn)
         {
            // Analytic formulas are rejected at once, without looking at their arguments.
            allowed = false;
            return column;
         }

         // Check functions.
         if (column instanceof SqlFormulaColumn)
         {
            String columnName = column.getColumnName();
            // The test goes by function name only, so any formula named like a known aggregate or
            // window function disqualifies the expression.
            if (SelectBinder.isAggregateFunction(columnName)
               || SelectBinder.isWindowFunction(columnName))
            {
               allowed = false;
               return column;
            }
         }
         return super.modifyColumn(column);
      }

      public boolean check(SqlColumn column)
         throws Exception
      {
         // The walk starts at the column itself, so an aggregate at the top level is caught before
         // any nested parameters are visited.
         modifyColumn(column);
         return allowed;
      }
   }
}
