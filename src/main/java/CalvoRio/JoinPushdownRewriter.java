/*
 * Moves join conditions that ExpressionWalker.staysInJoin does not keep in the join out of the ON
 * clauses and into the WHERE criteria of SELECT statements whose joins are all inner.
 * rewriteStatement recurses through UNION branches and filters out statements it cannot handle. It
 * then calls pushDownJoins, which rebuilds the table chain and ANDs the extracted pieces onto the
 * existing criteria, while moveCondition splits a single condition tree. Results travel back
 * through single-element arrays used as in/out parameters, and column references are then
 * re-pointed through the shared alias map.
 */
package CalvoRio;

import cdata.sql.IDataMetadata;
import cdata.sql.JoinType;
import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlCondition;
import cdata.sql.SqlConditionNode;
import cdata.sql.SqlCriteria;
import cdata.sql.SqlJoin;
import cdata.sql.SqlLogicalOperator;
import cdata.sql.SqlQueryStatement;
import cdata.sql.SqlSelectStatement;
import cdata.sql.SqlSelectUnionStatement;
import cdata.sql.SqlStatement;
import cdata.sql.SqlTable;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

class JoinPushdownRewriter extends SqlTransformer
{
    /**
     * Kept for the life of the rewriter and filled on every rewritten statement, so both branches
     * of a UNION and any later statements add to the same map.
     */
    private TableAliasMap aliases = new TableAliasMap();

    /**
     * Create a new {@link JoinPushdownRewriter}
     */
    public JoinPushdownRewriter(SqlTransformer sqlTransformer, List<Exception> exceptions)
    {
        super(sqlTransformer, exceptions);
    }

    @Override
    public void rewriteStatement(SqlStatement statement, IDataMetadata dataMetadata, RewriteContext context) throws Exception
    {
        if (!(statement instanceof SqlQueryStatement))
            return;

        // Do nested statements in UNION
        if (statement instanceof SqlSelectUnionStatement)
        {
            // Each branch is rewritten independently; the union node itself is left unchanged.
            rewriteStatement(((SqlSelectUnionStatement) statement).getLeft(), dataMetadata, context);
            rewriteStatement(((SqlSelectUnionStatement) statement).getRight(), dataMetadata, context);
            return;
        }

        SqlSelectStatement sqlSelectStatement = (SqlSelectStatement) statement;

        // Column rewriting runs before any of the checks below, so it applies even to statements
        // that are later skipped.
        SelectStatementRewriter rewriter = new SelectStatementRewriter(this, exceptions, dataMetadata, context);
        rewriter.modifyColumns(sqlSelectStatement);

        SqlCollection columns = sqlSelectStatement.getColumns();
        SqlConditionNode criteria = sqlSelectStatement.getCriteria();
        SqlTable table = sqlSelectStatement.getTable();
        if (table == null)
            /* there is no table, so there is no join that we can eliminate */
            return;

        SqlCollection joins = sqlSelectStatement.getJoins();
        boolean allJoinTypeInner = true;
        if ((joins != null))
        {
            // Only the statement's join collection is inspected here; a single non-INNER join
            // leaves the whole statement untouched.
            for (Iterator iter = joins.iterator(); iter.hasNext();)
            {
                SqlJoin join = (SqlJoin) iter.next();
                if (JoinType.INNER != join.getJoinType())
                {
                    allJoinTypeInner = false;
                    break;
                }
            }
        }

        /*
         * if the joins are not straight inner joins, we can't really optimize them at this point.
         */
        if (allJoinTypeInner == false)
            return;

        if (JoinUtils.hasUnsupportedJoin(table.getJoin()))
            return;

        /*
         * Move the movable join conditions into the WHERE criteria
         */
        SqlTable[] tableArray = new SqlTable[] { table };
        // The arrays let pushDownJoins hand back both a rebuilt table and the combined criteria.
        SqlConditionNode[] criteriaArray = new SqlConditionNode[] { criteria };
        pushDownJoins(tableArray, criteriaArray);

        /*
         * pushDownJoins() has already assigned the joins to the rebuilt table, so don't include them here
         */
        SqlTable newMainTable = SqlTable.createBuilder(table.getAlias()).build();

        // The rebuilt head table carries only the original alias, and registering it lets
        // replaceTables below map column references onto it.
        this.aliases.add(newMainTable);

        for (int i = 0; i < columns.size(); i++)
        {
            SqlColumn column = (SqlColumn) columns.get(i);
            SqlColumn result = (SqlColumn) ExpressionWalker.replaceTables(column, null, this.aliases);
            // Only columns that replaceTables returned as a different object are written back.
            if (result != column)
            {
                columns.set(i, result);
            }
        }

        sqlSelectStatement.setColumns(columns);
        // Slot 0 now holds the original WHERE criteria ANDed with the moved conditions, or null if
        // both were absent.
        sqlSelectStatement.setCriteria(criteriaArray[0]);
        sqlSelectStatement.setTable(tableArray[0]);
    }

    /**
     * Example with one join: A JOIN B ON C1 AND C2 WHERE W, where only C2 leaves the join, ends as
     * A JOIN B ON C1 with criteria W AND C2.
     */
    private static void pushDownJoins(SqlTable[] originalTables, SqlConditionNode[] additionalCriteria) throws Exception
    {
        SqlTable originalTable = originalTables[0];
        SqlTable table = originalTables[0];
        SqlConditionNode criteria = additionalCriteria[0];
        /*
         * the criteria has been copied; clear the slot so that it collects the moved join conditions.
         */
        additionalCriteria[0] = null;

        /*
         * First walk through the tables, collecting the movable join criteria, building a new structure that
         * doesn't contain them; the moved join criteria will be added onto the WHERE clause
         */
        SqlTable it = originalTable;
        Vector<SqlTable> tables = new Vector<SqlTable>();
        SqlJoin join = it.getJoin();
        // Each step copies the current table with all its attributes and swaps in a join whose
        // condition has the movable parts removed, then advances to the joined table; the walk
        // ends at the first table with no join.
        while (join != null)
        {
            SqlConditionNode originalJoinCriteria = join.getCondition();
            if (!ExpressionWalker.staysInJoin(originalJoinCriteria))
            {
                SqlConditionNode[] criterias = new SqlConditionNode[] { originalJoinCriteria };
                moveCondition(criterias, additionalCriteria);
                join = new SqlJoin(join.getJoinType(), join.getTable(), criterias[0], join.isEach(), join.hasOuter());
            }

            SqlTable newTable = SqlTable
                    .createBuilder(it.getCatalog(), it.getSchema(), it.getName())
                    .setAlias(it.getAlias())
                    .setJoin(join)
                    .setNestedJoin(it.getNestedJoin())
                    .setQuery(it.getQuery())
                    .setTableValueFunction(it.getTableValueFunction())
                    .setCrossApply(it.getCrossApply())
                    .setPivot(it.getPivot())
                    .build();

            tables.add(newTable);
            it = join.getTable();
            join = it.getJoin();
        }

        // With no joins the list is empty and the original table is returned as is; with one join
        // the loop below does not run, and the single copy is the result.
        if (tables.size() > 0)
        {
            table = tables.get(tables.size() - 1);

            // Each pass wraps the chain rebuilt so far under a rebuilt copy of tables[i - 1] that
            // reuses the old join's type, condition and flags; the pass with i = 1 produces the
            // returned head.
            for (int i = tables.size() - 1; i >= 1; i--)
            {
                SqlTable childTable = table;
                SqlTable parentTable = tables.get(i - 1);
                SqlJoin oldJoin = parentTable.getJoin();
                table = SqlTable
                        .createBuilder(parentTable.getCatalog(), parentTable.getSchema(), parentTable.getName())
                        .setAlias(parentTable.getAlias())
                        .setJoin(new SqlJoin(oldJoin.getJoinType(), childTable, oldJoin.getCondition(), oldJoin.isEach(), oldJoin
                                .hasOuter()))
                        .setNestedJoin(parentTable.getNestedJoin())
                        .setQuery(parentTable.getQuery())
                        .setTableValueFunction(parentTable.getTableValueFunction())
                        .setCrossApply(parentTable.getCrossApply())
                        .setPivot(parentTable.getPivot())
                        .build();
            }
        }
        originalTables[0] = table;

        // The original criteria goes on the left of the AND and the moved conditions on the right.
        if (criteria != null)
        {
            if (additionalCriteria[0] != null)
            {
                additionalCriteria[0] = new SqlCondition(criteria, SqlLogicalOperator.And, additionalCriteria[0]);
            }
            else
            {
                additionalCriteria[0] = criteria;
            }
        }
    }

    /**
     * conditions[0] holds a condition tree and receives what stays in the join, or null if nothing
     * does; moved[0] accumulates the removed pieces. On a SqlCondition, each side that does not
     * stay is split recursively, and a SqlCriteria that does not stay is removed whole and ANDed
     * onto moved[0]. Other node types are left untouched.
     */
    private static void moveCondition(SqlConditionNode[] conditions, SqlConditionNode[] moved) throws Exception
    {
        SqlConditionNode source = conditions[0];
        SqlConditionNode retSource = conditions[0];
        SqlConditionNode target = moved[0];
        SqlConditionNode ret = moved[0];
        if ((source instanceof SqlCondition))
        {
            SqlCondition condition = (SqlCondition) conditions[0];
            SqlConditionNode leftAnd = (SqlConditionNode) condition.getLeft();
            SqlConditionNode[] left = new SqlConditionNode[] { leftAnd };
            boolean leftChanged = false;
            boolean rightChanged = false;
            if (!ExpressionWalker.staysInJoin(leftAnd))
            {
                moveCondition(left, moved);
                leftChanged = true;
            }
            SqlConditionNode leftOr = (SqlConditionNode) condition.getRight();
            SqlConditionNode[] right = new SqlConditionNode[] { leftOr };
            if (!ExpressionWalker.staysInJoin(leftOr))
            {
                moveCondition(right, moved);
                rightChanged = true;
            }
            // If both sides survive, the node keeps its original logical operator. If one side was
            // removed entirely the other side replaces the node, and if both were removed the node
            // disappears. ret is re-read because the recursive calls have already extended
            // moved[0].
            if ((leftChanged) || (rightChanged))
            {
                if ((left[0] != null) && (right[0] != null))
                {
                    retSource = new SqlCondition(left[0], condition.getLogicOp(), right[0]);
                    ret = moved[0];
                }
                else if (left[0] != null)
                {
                    retSource = left[0];
                    ret = moved[0];
                }
                else if (right[0] != null)
                {
                    retSource = right[0];
                    ret = moved[0];
                }
                else
                {
                    retSource = null;
                    ret = moved[0];
                }
            }
        }
        else if ((source instanceof SqlCriteria))
        {
            SqlCriteria criteria = (SqlCriteria) source;
            if (!ExpressionWalker.staysInJoin(criteria))
            {
                retSource = null;
                if (ret != null)
                {
                    // Moved pieces are always joined with AND, whatever operator connected them in
                    // the original tree.
                    ret = new SqlCondition(target, SqlLogicalOperator.And, criteria);
                }
                else
                {
                    ret = criteria;
                }
            }
        }
        conditions[0] = retSource;
        moved[0] = ret;
    }

}
