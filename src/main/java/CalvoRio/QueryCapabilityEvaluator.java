/*
 * Decides how much of a SELECT the connection can run itself, answering Complete, Partial or None
 * together with the failing parse-tree elements grouped by OperationRank. canExecute first asks an
 * optional delegate evaluator, keeps every element the delegate already reported so the local
 * checks skip them, then walks the select tree: union sides, select list, DISTINCT, tables, joins,
 * WHERE, GROUP BY, ORDER BY and HAVING. Each subquery is walked into its own UnsupportedTracker,
 * which is then merged into the caller's. Column types come from a table information map fetched
 * once per statement from the connection and kept on a stack, one level per statement under
 * analysis. The walk keeps its state in instance fields, so canExecute runs under a private lock.
 */
package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.ComparisonType;
import cdata.sql.IDataConnection;
import cdata.sql.IDataStatement;
import cdata.sql.IQueryEvaluation;
import cdata.sql.IQueryEvaluationResult;
import cdata.sql.OperationRank;
import cdata.sql.ResultInfo;
import cdata.sql.SQLQuery;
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
import cdata.sql.SqlJoin;
import cdata.sql.SqlOrderSpec;
import cdata.sql.SqlParser;
import cdata.sql.SqlQueryStatement;
import cdata.sql.SqlSelectStatement;
import cdata.sql.SqlSelectUnionStatement;
import cdata.sql.SqlSubQueryColumn;
import cdata.sql.SqlSubQueryExpression;
import cdata.sql.SqlTable;
import cdata.sql.SqlWildcardColumn;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;

public class QueryCapabilityEvaluator implements IQueryEvaluation {

    /**
     * A formula column with one of these names is judged by its parameters in isColumnSupported;
     * names are compared through StringUtils.isSameName.
     */
    private static final String[] aggregateFunctionNames = {
        "COUNT", "COUNT_BIG", "COUNT_DISTINCT", "CASE"
    };

    /**
     * A formula column with any of these names is always reported as unsupported by
     * isColumnSupported.
     */
    private static final String[] positionFunctionNames = {
        "CHARINDEX", "CONTAINS", "ENDSWITH", "INDEXOF", "POSITION", "STARTSWITH"
    };

    private final IQueryEvaluation delegate;
    /**
     * Set only when setConnection receives a ConnectionContext; while it is null, table and column
     * lookups return null and plain columns pass.
     */
    private ConnectionContext connection;
    /**
     * One entry per statement being analyzed; a null entry means that level's table map has not
     * been fetched yet.
     */
    private final Stack<Hashtable<String, ColumnInfoListBuilder>> tableCacheStack;
    /**
     * Elements the delegate already reported for the current call; isExcluded skips them so they
     * are not judged again. Rebuilt for each SELECT that reaches the analysis.
     */
    private HashSet<Object> unsupportedSet;
    /**
     * unsupportedSet and tableCacheStack are shared by the whole walk, so two canExecute calls
     * running at once would mix each other's state without this lock.
     */
    private final Object lock = new Object();

    public QueryCapabilityEvaluator(IQueryEvaluation delegate) {
        this.delegate = delegate;
        this.tableCacheStack = new Stack<>();
    }

    @Override
    public void setConnection(IDataConnection conn) {
        if (this.delegate != null) {
            this.delegate.setConnection(conn);
        }
        if (conn instanceof ConnectionContext) {
            this.connection = (ConnectionContext) conn;
        }
    }

    @Override
    public IQueryEvaluationResult canExecute(SQLQuery query) throws Exception {
        // Wraps the query in a new ConnectionStatement so both overloads share one path; the
        // wrapper carries this evaluator's connection field, which may be null.
        return this.canExecute(new ConnectionStatement(this.connection, query));
    }

    @Override
    public IQueryEvaluationResult canExecute(IDataStatement statement) throws Exception {
        synchronized (this.lock) {
            SQLQuery query = statement.getQuery();

            IQueryEvaluationResult delegateResult = null;
            if (this.delegate != null) {
                // The delegate runs first for every command type, so its findings are available to
                // exclude before the local walk.
                delegateResult = this.delegate.canExecute(statement);
            }

            // Only COMMAND_TYPE_1 is analyzed here; any other command gets the delegate's answer
            // unchanged, or Complete when there is no delegate.
            if (query.getCommandType() != AbstractDriverAccess.COMMAND_TYPE_1) {
                return (delegateResult != null) ? delegateResult : new DefaultQueryEvaluationResult(ResultInfo.Complete);
            }

            this.unsupportedSet = this.collectUnsupported(delegateResult);

            SqlParser parser = query.getQuery();
            UnsupportedTracker tracker;
            if (parser.getSelect() != null) {
                tracker = this.analyzeQuery(parser.getSelect());
            } else {
                // A parsed query with no select gives an empty tracker, which reads as Complete
                // before the delegate's result is merged in.
                tracker = new UnsupportedTracker();
            }
            return this.mergeUnsupported(tracker, delegateResult);
        }
    }

    @Override
    public IQueryEvaluationResult canExecuteCUD(SQLQuery query) throws Exception {
        // Create, update and delete checks are left entirely to the delegate.
        if (this.delegate != null) {
            return this.delegate.canExecuteCUD(query);
        }
        return new DefaultQueryEvaluationResult(ResultInfo.Complete);
    }

    @Override
    public IDataConnection getConnection() {
        // Answers from the delegate, not from the connection field set in setConnection.
        return this.delegate.getConnection();
    }

    /**
     * For a Partial or None delegate result, its elements, ranked elements, tips and result info
     * are folded into the tracker, and the delegate's result info replaces the tracker's outright.
     * For example, a tracker at Partial merged with a delegate at None ends at None, while a
     * tracker at None merged with a delegate at Partial ends at Partial.
     */
    private IQueryEvaluationResult mergeUnsupported(UnsupportedTracker tracker, IQueryEvaluationResult delegateResult) {
        // A missing or Complete delegate result adds nothing, so the local tracker is returned as
        // it is.
        if (delegateResult == null || delegateResult.getResultInfo() == ResultInfo.Complete) {
            return tracker;
        }
        List unsupportedElements = delegateResult.getUnsupportedElements();
        if (unsupportedElements != null) {
            for (Object elem : unsupportedElements) {
                tracker.addUnsupportedElement(elem);
            }
        }
        Hashtable unsupportedOps = delegateResult.getUnsupportedOperations();
        if (unsupportedOps != null) {
            Enumeration keys = unsupportedOps.keys();
            while (keys.hasMoreElements()) {
                OperationRank rank = (OperationRank) keys.nextElement();
                List items = (List) unsupportedOps.get(rank);
                tracker.addRank(rank);
                if (items != null) {
                    for (Object item : items) {
                        tracker.addRankedElement(item, rank);
                    }
                }
            }
        }
        tracker.setExecutionTips(delegateResult.getExecutionTips());
        tracker.setResultInfo(delegateResult.getResultInfo());
        return tracker;
    }

    /**
     * Gives each statement, including every union side and subquery, its own tracker and its own
     * cache level; the finally pops that level even when a lookup throws, so the enclosing
     * statement finds its own map on top again.
     */
    private UnsupportedTracker analyzeQuery(SqlQueryStatement query) throws Exception {
        UnsupportedTracker tracker = new UnsupportedTracker();
        tracker.setStatement(query);
        this.tableCacheStack.push(null);
        try {
            this.checkStatement(query, tracker);
        } finally {
            this.tableCacheStack.pop();
        }
        return tracker;
    }

    private void checkStatement(SqlQueryStatement stmt, UnsupportedTracker tracker) throws Exception {
        // Each side is analyzed at its own stack level; this tracker takes on a side's result info
        // when that side is not Complete. The union's own columns and clauses are still checked
        // below.
        if (stmt instanceof SqlSelectUnionStatement) {
            SqlSelectUnionStatement union = (SqlSelectUnionStatement) stmt;
            tracker.mergeFrom(this.analyzeQuery(union.getLeft()));
            tracker.mergeFrom(this.analyzeQuery(union.getRight()));
        }

        // In the select list, plain columns always pass because isSelectColumnSupported only
        // judges other kinds; text-typed plain columns are caught by the DISTINCT pass below.
        for (SqlColumn column : stmt.getColumns()) {
            if (this.isExcluded(column)) {
                continue;
            }
            if (!this.isSelectColumnSupported(column, tracker)) {
                tracker.setResultInfo(ResultInfo.Partial);
                tracker.addRankedElement(column, OperationRank.SelectListItem);
            }
        }

        // With DISTINCT every select column, plain ones included, goes through isColumnSupported,
        // so SELECT DISTINCT name over a VARCHAR column records name as a SelectListItem and sets
        // Partial.
        if (stmt.isDistinct()) {
            for (SqlColumn column : stmt.getColumns()) {
                if (this.isExcluded(column)) {
                    continue;
                }
                if (!this.isColumnSupported(column, tracker)) {
                    tracker.setResultInfo(ResultInfo.Partial);
                    tracker.addRankedElement(column, OperationRank.SelectListItem);
                }
            }
        }

        // A SELECT checks each table in its FROM list, while other statement kinds have one table;
        // a failing table is ranked as SubSelect.
        if (stmt instanceof SqlSelectStatement) {
            for (SqlTable table : ((SqlSelectStatement) stmt).getTables()) {
                if (this.isExcluded(table)) {
                    continue;
                }
                if (!this.isTableSupported(table, tracker)) {
                    tracker.setResultInfo(ResultInfo.Partial);
                    tracker.addRankedElement(table, OperationRank.SubSelect);
                }
            }
        } else {
            SqlTable table = stmt.getTable();
            if (!this.isExcluded(table) && !this.isTableSupported(table, tracker)) {
                tracker.setResultInfo(ResultInfo.Partial);
                tracker.addRankedElement(table, OperationRank.SubSelect);
            }
        }

        SqlCollection joins = stmt.getJoins();
        if (joins != null) {
            for (SqlJoin join : (SqlCollection<SqlJoin>) joins) {
                if (this.isExcluded(join)) {
                    continue;
                }
                if (!this.isJoinSupported(join, tracker)) {
                    // Joins are the only check in this method that set None; setResultInfo assigns
                    // rather than combines, so a later failing check here that sets Partial
                    // replaces it.
                    tracker.setResultInfo(ResultInfo.None);
                    tracker.addRankedElement(join, OperationRank.Join);
                }
            }
        }

        SqlConditionNode criteria = stmt.getCriteria();
        if (criteria != null && !this.isConditionSupported(criteria, OperationRank.Where, tracker)) {
            tracker.setResultInfo(ResultInfo.Partial);
            // The WHERE clause as a whole is recorded through the shared marker instead of a node;
            // isConditionSupported has already recorded its failing parts.
            tracker.addRankedElement(SentinelValues.UNSUPPORTED_MARKER, OperationRank.Where);
        }

        SqlCollection groupBy = stmt.getGroupBy();
        if (groupBy != null) {
            for (SqlExpression expr : (SqlCollection<SqlExpression>) groupBy) {
                if (this.isExcluded(expr)) {
                    continue;
                }
                if (!this.isOptionalExpressionSupported(expr, tracker)) {
                    tracker.setResultInfo(ResultInfo.Partial);
                    tracker.addRankedElement(expr, OperationRank.Grouping);
                }
            }
        }

        SqlCollection orderBy = stmt.getOrderBy();
        if (orderBy != null) {
            for (SqlOrderSpec spec : (SqlCollection<SqlOrderSpec>) orderBy) {
                if (this.isExcluded(spec)) {
                    continue;
                }
                if (!this.isOrderSpecSupported(spec, tracker)) {
                    tracker.setResultInfo(ResultInfo.Partial);
                    tracker.addRankedElement(spec, OperationRank.OrderBy);
                }
            }
        }

        if (stmt instanceof SqlSelectStatement) {
            SqlSelectStatement select = (SqlSelectStatement) stmt;
            if (select.getHavingClause() != null && !this.isHavingSupported(select.getHavingClause(), tracker)) {
                tracker.setResultInfo(ResultInfo.Partial);
                // HAVING only registers its rank with no element of its own; failing parts inside
                // it were recorded under Having by isConditionSupported.
                tracker.addRank(OperationRank.Having);
            }
        }
    }

    /**
     * Judges one column by its kind: aggregate formulas by their parameters, position-function
     * formulas always fail, other formulas pass, subquery columns by their subquery, and plain
     * columns fail only when their known type is text.
     */
    private boolean isColumnSupported(SqlColumn column, UnsupportedTracker tracker) throws Exception {
        if (column instanceof SqlFormulaColumn) {
            SqlFormulaColumn formula = (SqlFormulaColumn) column;
            if (this.isAggregateColumn(formula)) {
                // A wildcard parameter fails when any column of its table is excluded and
                // otherwise moves on to the next parameter; the first column parameter returns its
                // own verdict without looking at later ones.
                for (SqlExpression param : formula.getParameters()) {
                    if (param instanceof SqlWildcardColumn) {
                        SqlTable table = ((SqlWildcardColumn) param).getTable();
                        if (table == null) {
                            // An unqualified wildcard, as in COUNT(*), falls back to the table of
                            // the statement being analyzed.
                            table = tracker.getStatement().getTable();
                        }
                        ColumnInfoListBuilder info = this.findTableInfo(table, tracker.getStatement());
                        if (info != null) {
                            for (int i = 0; i < info.size(); i++) {
                                if (this.isExcluded(info.getColumn(i))) {
                                    return false;
                                }
                            }
                        }
                    } else if (param instanceof SqlColumn) {
                        return this.isColumnSupported((SqlColumn) param, tracker);
                    }
                }
            } else if (this.isStringFunctionColumn(formula)) {
                return false;
            }
        } else if (column instanceof SqlSubQueryColumn) {
            SqlExpression expr = column.getExpr();
            if (expr instanceof SqlSubQueryExpression) {
                return this.isSubQuerySupported(((SqlSubQueryExpression) expr).getQuery(), column, tracker);
            }
        } else if (column instanceof SqlGeneralColumn) {
            ColumnInfo colInfo = this.findColumnInfo(column, tracker.getStatement());
            // An unknown column passes; only a found column with a text type fails, so a VARCHAR
            // column gives false and an INTEGER column gives true.
            return colInfo == null || !this.isTextType(colInfo.getDataType());
        }
        return true;
    }

    private boolean isSelectColumnSupported(SqlColumn column, UnsupportedTracker tracker) throws Exception {
        // Plain columns pass without any type lookup; every other kind goes through the full
        // check.
        return column instanceof SqlGeneralColumn || this.isColumnSupported(column, tracker);
    }

    /**
     * A null table passes. A derived table is analyzed as a subquery. A nested join is judged by
     * the conditions of the joins inside its parentheses.
     */
    private boolean isTableSupported(SqlTable table, UnsupportedTracker tracker) throws Exception {
        if (table != null) {
            if (table.getQuery() != null && !this.isSubQuerySupported(table.getQuery(), table, tracker)) {
                return false;
            }
            // Each step moves to the table of the current join, and the walk stops at the first
            // table with no join.
            for (SqlTable nested = table.getNestedJoin(); nested != null && nested.hasJoin(); nested = nested.getJoin().getTable()) {
                if (!this.isJoinSupported(nested.getJoin(), tracker)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean isJoinSupported(SqlJoin join, UnsupportedTracker tracker) throws Exception {
        if (join != null) {
            return this.isConditionSupported(join.getCondition(), OperationRank.Join, tracker);
        }
        return true;
    }

    /**
     * Walks a condition tree, recording each failing leaf under optRank and setting Partial; a
     * node of any other type, and a null condition, pass.
     */
    private boolean isConditionSupported(SqlExpression condition, OperationRank optRank, UnsupportedTracker tracker) throws Exception {
        if (condition instanceof SqlCondition) {
            SqlCondition cond = (SqlCondition) condition;
            // Both sides are evaluated without short-circuit so that failures on each side are
            // recorded.
            boolean leftOk = this.isConditionSupported(cond.getLeft(), optRank, tracker);
            boolean rightOk = this.isConditionSupported(cond.getRight(), optRank, tracker);
            return leftOk && rightOk;
        }
        if (condition instanceof SqlConditionNot) {
            SqlConditionNot negation = (SqlConditionNot) condition;
            // Under NOT, hasUnsupportedCondition records failing leaves without touching the
            // result info; the NOT node itself is then recorded and Partial set here.
            if (this.hasUnsupportedCondition(negation.getCondition(), optRank, tracker)) {
                tracker.setResultInfo(ResultInfo.Partial);
                tracker.addRankedElement(negation, optRank);
                return false;
            }
            return true;
        }
        if (condition instanceof SqlConditionExists) {
            SqlConditionExists exists = (SqlConditionExists) condition;
            if (!this.isSubQuerySupported(exists.getSubQuery(), exists, tracker)) {
                tracker.setResultInfo(ResultInfo.Partial);
                tracker.addRankedElement(exists, optRank);
                return false;
            }
            return true;
        }
        if (condition instanceof SqlConditionInSelect) {
            SqlConditionInSelect inSelect = (SqlConditionInSelect) condition;
            if (this.isInSelectUnsupported(inSelect, tracker)) {
                tracker.setResultInfo(ResultInfo.Partial);
                tracker.addRankedElement(inSelect.getRightQuery(), optRank);
                return false;
            }
            return true;
        }
        if (condition instanceof SqlCriteria) {
            SqlCriteria criteria = (SqlCriteria) condition;
            boolean leftOk = this.isExpressionSupported(criteria.getLeft(), tracker);
            boolean rightOk = this.isExpressionSupported(criteria.getRight(), tracker);
            if (!(leftOk && rightOk)) {
                tracker.setResultInfo(ResultInfo.Partial);
                // Outside WHERE the criteria node is recorded. In WHERE, NOT_EQUAL, NOT_IN and
                // DISTINCT_FROM record the node itself and every other operator records the shared
                // marker, so a = b with a failing side adds the marker while a <> b adds the
                // criteria.
                if (optRank != OperationRank.Where) {
                    tracker.addRankedElement(criteria, optRank);
                } else if (criteria.getOperator() != ComparisonType.NOT_EQUAL
                        && criteria.getOperator() != ComparisonType.NOT_IN
                        && criteria.getOperator() != ComparisonType.DISTINCT_FROM) {
                    tracker.addRankedElement(SentinelValues.UNSUPPORTED_MARKER, optRank);
                } else {
                    tracker.addRankedElement(criteria, optRank);
                }
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * Columns and scalar subqueries are judged; any other expression, such as a literal, passes.
     */
    private boolean isExpressionSupported(SqlExpression expression, UnsupportedTracker tracker) throws Exception {
        if (expression instanceof SqlColumn) {
            return this.isColumnSupported((SqlColumn) expression, tracker);
        }
        if (expression instanceof SqlSubQueryExpression) {
            SqlSubQueryExpression subQuery = (SqlSubQueryExpression) expression;
            return this.isSubQuerySupported(subQuery.getQuery(), subQuery, tracker);
        }
        return true;
    }

    /**
     * Counterpart of isConditionSupported used under NOT: it returns true when something fails and
     * records elements but never sets the result info. Unlike isConditionSupported, a node of an
     * unlisted type or a null node counts as a failure.
     */
    private boolean hasUnsupportedCondition(SqlExpression condition, OperationRank optRank, UnsupportedTracker tracker) throws Exception {
        if (condition instanceof SqlCondition) {
            SqlCondition cond = (SqlCondition) condition;
            boolean leftIssue = this.hasUnsupportedCondition(cond.getLeft(), optRank, tracker);
            boolean rightIssue = this.hasUnsupportedCondition(cond.getRight(), optRank, tracker);
            return leftIssue || rightIssue;
        }
        if (condition instanceof SqlConditionNot) {
            return this.hasUnsupportedCondition(((SqlConditionNot) condition).getCondition(), optRank, tracker);
        }
        if (condition instanceof SqlConditionExists) {
            SqlConditionExists exists = (SqlConditionExists) condition;
            if (!this.isSubQuerySupported(exists.getSubQuery(), exists, tracker)) {
                tracker.addRankedElement(exists, optRank);
                return true;
            }
            return false;
        }
        if (condition instanceof SqlConditionInSelect) {
            SqlConditionInSelect inSelect = (SqlConditionInSelect) condition;
            if (this.isInSelectUnsupported(inSelect, tracker)) {
                tracker.addRankedElement(inSelect.getRightQuery(), optRank);
                return true;
            }
            return false;
        }
        if (condition instanceof SqlCriteria) {
            SqlCriteria criteria = (SqlCriteria) condition;
            boolean leftOk = this.isExpressionSupported(criteria.getLeft(), tracker);
            boolean rightOk = this.isExpressionSupported(criteria.getRight(), tracker);
            if (!(leftOk && rightOk)) {
                tracker.addRankedElement(criteria, optRank);
                return true;
            }
            return false;
        }
        return true;
    }

    private boolean isInSelectUnsupported(SqlConditionInSelect condition, UnsupportedTracker tracker) throws Exception {
        SqlQueryStatement subQuery = condition.getRightQuery();
        SqlExpression left = condition.getLeft();
        // && binds tighter than ||, so three tests run in order and stop at the first hit: a
        // failing left column, a failing column in the subquery's select list, then a full
        // analysis of the subquery.
        return left instanceof SqlColumn && !this.isColumnSupported((SqlColumn) left, tracker)
                || this.subQueryHasUnsupportedColumn(subQuery)
                || !this.isSubQuerySupported(subQuery, subQuery, tracker);
    }

    /**
     * Checks only the subquery's select list, under its own cache level and with a throwaway
     * tracker, so the caller's tracker gets nothing from this pass. Without a connection or a
     * subquery it answers false, and unlike checkStatement it does not skip excluded columns.
     */
    private boolean subQueryHasUnsupportedColumn(SqlQueryStatement subQuery) throws Exception {
        if (this.connection == null || subQuery == null) {
            return false;
        }
        UnsupportedTracker tracker = new UnsupportedTracker();
        tracker.setStatement(subQuery);
        this.tableCacheStack.push(null);
        try {
            for (SqlColumn column : subQuery.getColumns()) {
                if (!this.isColumnSupported(column, tracker)) {
                    return true;
                }
            }
            return false;
        } finally {
            this.tableCacheStack.pop();
        }
    }

    private boolean isHavingSupported(SqlConditionNode havingClause, UnsupportedTracker tracker) throws Exception {
        // A missing HAVING clause passes.
        return havingClause == null || this.isConditionSupported(havingClause, OperationRank.Having, tracker);
    }

    private boolean isOrderSpecSupported(SqlOrderSpec spec, UnsupportedTracker tracker) throws Exception {
        // Only column expressions in ORDER BY are judged; any other expression and a null spec
        // pass.
        if (spec != null) {
            SqlExpression expr = spec.getExpr();
            if (expr instanceof SqlColumn) {
                return this.isColumnSupported((SqlColumn) expr, tracker);
            }
        }
        return true;
    }

    private boolean isOptionalExpressionSupported(SqlExpression expr, UnsupportedTracker tracker) throws Exception {
        if (expr != null && expr instanceof SqlColumn) {
            return this.isColumnSupported((SqlColumn) expr, tracker);
        }
        return true;
    }

    /**
     * Callers must push a stack level first, as analyzeQuery and subQueryHasUnsupportedColumn do,
     * because peek fails on an empty stack. Returns null without a connection, for a statement
     * without a table, or for a table missing from the map.
     */
    private ColumnInfoListBuilder findTableInfo(SqlTable table, SqlQueryStatement statement) throws Exception {
        if (this.connection == null) {
            return null;
        }
        // The first lookup at a level swaps the null placeholder for the connection's table map
        // for this statement, so later lookups at the same level reuse it without another fetch.
        Hashtable tableMap = this.tableCacheStack.peek();
        if (tableMap == null) {
            tableMap = this.connection.getTableInfoMap(statement);
            this.tableCacheStack.pop();
            this.tableCacheStack.push(tableMap);
        }
        if (table == null) {
            table = statement.getTable();
        }
        if (table == null) {
            return null;
        }
        // The map is keyed by the table's valid name in lower case, so the key does not depend on
        // how the query cased the table name.
        String key = table.getValidName().toLowerCase();
        if (tableMap.containsKey(key)) {
            return (ColumnInfoListBuilder) tableMap.get(key);
        }
        return null;
    }

    /**
     * Uses the same per-level caching as findTableInfo; takes the column's table, or the
     * statement's table for an unqualified column, and returns that table's entry for the column
     * name, or null when the table is unknown.
     */
    private ColumnInfo findColumnInfo(SqlColumn column, SqlQueryStatement statement) throws Exception {
        if (this.connection == null) {
            return null;
        }
        Hashtable tableMap = this.tableCacheStack.peek();
        if (tableMap == null) {
            tableMap = this.connection.getTableInfoMap(statement);
            this.tableCacheStack.pop();
            this.tableCacheStack.push(tableMap);
        }
        ColumnInfo result = null;
        SqlTable table = column.getTable();
        if (table == null) {
            table = statement.getTable();
        }
        if (table == null) {
            return null;
        }
        String key = table.getValidName().toLowerCase();
        if (tableMap.containsKey(key)) {
            result = ((ColumnInfoListBuilder) tableMap.get(key)).getColumnInfo(column.getColumnName());
        }
        return result;
    }

    private boolean isAggregateColumn(SqlColumn column) {
        if (column != null) {
            String name = column.getColumnName();
            for (String fn : aggregateFunctionNames) {
                if (StringUtils.isSameName(name, fn)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isStringFunctionColumn(SqlColumn column) {
        if (column != null) {
            String name = column.getColumnName();
            for (String fn : positionFunctionNames) {
                if (StringUtils.isSameName(name, fn)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isTextType(int dataType) {
        // JDBC type codes for fixed and variable character types and character large objects.
        return dataType == Types.VARCHAR
                || dataType == Types.CHAR
                || dataType == Types.LONGVARCHAR
                || dataType == Types.CLOB;
    }

    /**
     * An excluded subquery or element counts as supported, since the delegate already reported it.
     * Otherwise the subquery gets its own tracker, whose findings are merged into the caller's,
     * and the answer is whether that tracker stayed Complete.
     */
    private boolean isSubQuerySupported(SqlQueryStatement subQuery, Object element, UnsupportedTracker tracker) throws Exception {
        if (this.isExcluded(subQuery) || this.isExcluded(element)) {
            return true;
        }
        UnsupportedTracker subTracker = this.analyzeQuery(subQuery);
        tracker.mergeFrom(subTracker);
        return subTracker.isComplete();
    }

    private boolean isExcluded(Object element) {
        // Null is never excluded, and nothing is excluded before the first SELECT reaches the
        // analysis.
        return element != null && this.unsupportedSet != null && this.unsupportedSet.contains(element);
    }

    /**
     * Flattens the delegate's findings, the plain list and every ranked list, into one set of
     * non-null elements; a missing delegate result gives an empty set.
     */
    private HashSet<Object> collectUnsupported(IQueryEvaluationResult delegateResult) {
        HashSet<Object> items = new HashSet<>();
        if (delegateResult == null) {
            return items;
        }
        List unsupportedElements = delegateResult.getUnsupportedElements();
        if (unsupportedElements != null) {
            for (Object elem : unsupportedElements) {
                if (elem != null) {
                    items.add(elem);
                }
            }
        }
        Hashtable unsupportedOps = delegateResult.getUnsupportedOperations();
        if (unsupportedOps != null) {
            Enumeration keys = unsupportedOps.keys();
            while (keys.hasMoreElements()) {
                OperationRank rank = (OperationRank) keys.nextElement();
                List ranked = (List) unsupportedOps.get(rank);
                if (ranked != null) {
                    for (Object item : ranked) {
                        if (item != null) {
                            items.add(item);
                        }
                    }
                }
            }
        }
        return items;
    }

    // Inner tracker class for mutable query evaluation results
    static class UnsupportedTracker extends DefaultQueryEvaluationResult {

        /**
         * The statement this tracker analyzes; lookups for unqualified columns and wildcards fall
         * back to its table.
         */
        private SqlQueryStatement statement;

        public UnsupportedTracker() {
            // Starts Complete; only failing checks move it to Partial or None.
            super(ResultInfo.Complete);
        }

        public SqlQueryStatement getStatement() {
            return this.statement;
        }

        public void setStatement(SqlQueryStatement statement) {
            this.statement = statement;
        }

        public boolean isComplete() {
            return this.getResultInfo() == ResultInfo.Complete;
        }

        /**
         * Creates the operations map on first use and gives each rank one empty list, so a rank
         * can be present with no elements, as HAVING is.
         */
        public void addRank(OperationRank rank) {
            Hashtable ops = this.getUnsupportedOperations();
            if (ops == null) {
                ops = new Hashtable<>();
                this.setUnsupportedOperations(ops);
            }
            if (!ops.containsKey(rank)) {
                ops.put(rank, new ArrayList());
            }
        }

        /**
         * The rank is registered even for a null element; a new element is added once to the
         * rank's list and once to the flat list, and repeats are ignored.
         */
        public void addRankedElement(Object element, OperationRank rank) {
            this.addRank(rank);
            if (element == null) {
                return;
            }
            List ranked = (List) this.getUnsupportedOperations().get(rank);
            if (!ranked.contains(element)) {
                ranked.add(element);
                this.addUnsupportedElement(element);
            }
        }

        public void addUnsupportedElement(Object element) {
            List items = this.getUnsupportedElements();
            if (items == null) {
                items = new ArrayList();
                this.setUnsupportedElements(items);
            }
            // Repeats are found with contains, so equal elements count as the same one.
            if (!items.contains(element)) {
                items.add(element);
            }
        }

        /**
         * A Complete tracker never overwrites this result info, while any other value replaces it;
         * elements and ranked elements are added with the same repeat checks as above.
         */
        public void mergeFrom(UnsupportedTracker other) {
            if (other.getResultInfo() != ResultInfo.Complete) {
                this.setResultInfo(other.getResultInfo());
            }
            List otherElements = other.getUnsupportedElements();
            if (otherElements != null) {
                for (Object elem : otherElements) {
                    this.addUnsupportedElement(elem);
                }
            }
            Hashtable otherOps = other.getUnsupportedOperations();
            if (otherOps != null) {
                Enumeration keys = otherOps.keys();
                while (keys.hasMoreElements()) {
                    OperationRank rank = (OperationRank) keys.nextElement();
                    List otherRanked = (List) otherOps.get(rank);
                    this.addRank(rank);
                    if (otherRanked != null) {
                        for (Object item : otherRanked) {
                            this.addRankedElement(item, rank);
                        }
                    }
                }
            }
        }
    }
}
