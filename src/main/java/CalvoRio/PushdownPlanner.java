/*
 * Works out which filters, ORDER BY items, LIMIT and OFFSET of a query can be sent to the data
 * source for each table, and turns them into per-table WHERE/ORDER BY/LIMIT/OFFSET suffix strings.
 * plan runs once first: it builds join plan nodes from join conditions into joinStates, creates
 * the JoinPlanner that getJoinColumns, computeJoinLimit and checkSubqueryFilter dereference, and
 * may throw JoinConversionException. buildPushdown then calls computeTableConditions and
 * classifyFilters, which turn each filter into a TableCondition per table, may split an ORDER BY,
 * reset limit and offset, and add IS NOT NULL conditions derived from join-column nullability.
 * Each table's value combinations are then crossed, and each resulting combination yields one
 * statement suffix. State shared between calls includes tableConditions, the working limit and
 * offset, the lazily built columnStates and reachableTables, and limitTable/joinLimit set by
 * computeJoinLimit.
 */
package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.ComparisonType;
import cdata.sql.JoinType;
import cdata.sql.OperationRank;
import cdata.sql.ResultInfo;
import cdata.sql.SqlBuilder;
import cdata.sql.SqlCollection;
import cdata.sql.SqlConditionInSelect;
import cdata.sql.SqlConditionNode;
import cdata.sql.SqlCriteria;
import cdata.sql.SqlExpression;
import cdata.sql.SqlExpressionList;
import cdata.sql.SqlFormulaColumn;
import cdata.sql.SqlGeneralColumn;
import cdata.sql.SqlJoin;
import cdata.sql.SqlLogicalOperator;
import cdata.sql.SqlModifier;
import cdata.sql.SqlOrderSpec;
import cdata.sql.SqlQueryStatement;
import cdata.sql.SqlSelectStatement;
import cdata.sql.SqlSelectUnionStatement;
import cdata.sql.SqlTable;
import cdata.sql.SqlUtilities;
import cdata.sql.SqlValue;
import cdata.sql.SqlValueExpression;
import cdata.sql.SqlValueType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class PushdownPlanner {
    /**
     * Output of buildPushdown: one suffix string per value combination, whether any table
     * condition was flagged, the offset that was pushed (-1 when none), and alwaysFalse, which
     * buildPushdown sets only for the "(0=1)" criteria shortcut. As a non-static inner class it
     * can only be created through a PushdownPlanner instance.
     */
    public class PushdownResult {
        private final String[] statements;
        private final boolean flagged;
        private final int offset;
        private final boolean alwaysFalse;

        public PushdownResult(String[] statements, boolean flagged, int offset, boolean alwaysFalse) {
            this.statements = statements;
            this.flagged = flagged;
            this.offset = offset;
            this.alwaysFalse = alwaysFalse;
        }

        /**
         * Used for every result except the "(0=1)" shortcut, so alwaysFalse is false.
         */
        public PushdownResult(String[] statements, boolean flagged, int offset) {
            this(statements, flagged, offset, false);
        }

        public String[] getStatements() {
            return this.statements;
        }

        public boolean isFlagged() {
            return this.flagged;
        }

        public int getOffset() {
            return this.offset;
        }

        public boolean isAlwaysFalse() {
            return this.alwaysFalse;
        }
    }

    /**
     * Records, for each join column keyed as lowercase "table:column", whether some join forces it
     * to be non-null and which join condition did so. It is filled by collectJoinConditions and
     * read by addNullMatchConditions.
     */
    class ColumnStateMap extends Hashtable<String, ColumnStateMap.ColumnState> {

        /**
         * nullable comes from the first add and can only change from true to false; owner is the
         * last condition that was passed with isNullable false, so nullable additions never
         * replace it.
         */
        class ColumnState {
            private boolean nullable;
            private JoinCondition owner;

            public ColumnState(boolean isNullable, JoinCondition condition) {
                this.nullable = isNullable;
                trackOwner(isNullable, condition);
            }

            private void trackOwner(boolean isNullable, JoinCondition condition) {
                if (!isNullable) {
                    this.owner = condition;
                }
            }

            public void update(boolean isNullable, JoinCondition condition) {
                // Once any join marks the column non-nullable it stays that way: true then false
                // gives false, and a later true still leaves false.
                this.nullable = this.nullable && isNullable;
                trackOwner(isNullable, condition);
            }

            public boolean isNullable() {
                return this.nullable;
            }

            public boolean isOwnedBy(JoinCondition condition) {
                return this.owner == condition;
            }
        }

        /**
         * Makes lookups case-insensitive: "Orders" and "ID" map to the same key as "orders" and
         * "id", giving "orders:id".
         */
        private String keyOf(ColumnRef ref) {
            return (ref.getTableName() + ":" + ref.getColumnName()).toLowerCase();
        }

        public void add(ColumnRef ref, boolean isNullable, JoinCondition condition) {
            String key = keyOf(ref);
            if (containsKey(key)) {
                get(key).update(isNullable, condition);
            } else {
                put(key, new ColumnState(isNullable, condition));
            }
        }

        /**
         * A column that was never added counts as nullable, so this returns false for it.
         */
        public boolean isNonNullable(ColumnRef ref) {
            String key = keyOf(ref);
            return containsKey(key) && !get(key).isNullable();
        }

        /**
         * Owner comparison is by reference, not equals; a column with no entry is never owned.
         */
        public boolean isOwnedBy(ColumnRef ref, JoinCondition condition) {
            String key = keyOf(ref);
            return containsKey(key) && get(key).isOwnedBy(condition);
        }
    }

    private boolean isEqual(ComparisonType comparisonType) {
        return comparisonType.equals(ComparisonType.EQUAL);
    }

    private boolean isAnd(SqlLogicalOperator operator) {
        return operator.equals(SqlLogicalOperator.And);
    }

    /**
     * An empty or single-table list counts as all-inner. Otherwise any table whose join is not
     * INNER gives false; tables without a join are ignored.
     */
    private boolean allInnerJoins(List<SqlTable> tables) {
        if (tables.size() <= 1) {
            return true;
        }
        Iterator<SqlTable> it = tables.iterator();
        while (it.hasNext()) {
            SqlTable table = it.next();
            if (table.hasJoin() && table.getJoin().getJoinType() != JoinType.INNER) {
                return false;
            }
        }
        return true;
    }

    /**
     * Walks the filters in list order and sorts each into join condition,
     * aggregation/grouping/distinct, ORDER BY or WHERE filter. WHERE filters become a
     * TableCondition per table in sqlConditions, and pushed ORDER BY clauses go into orderBy under
     * currentTable. Along the way it decides whether LIMIT/OFFSET may be pushed and writes the
     * outcome into limit and offset. It then appends IS NOT NULL conditions taken from join
     * nullability. Pushed ORDER BY nodes are removed from the filters list it receives.
     */
    private void classifyFilters(List<FilterNode> filters, List<SqlTable> tables, SqlTable currentTable, HashMap<SqlTable, TableCondition> sqlConditions, HashMap<SqlTable, String> orderBy, List<FilterNode> orderByParts, boolean isEv) throws Exception {
        SqlBuilder sqlBuilder = SqlBuilder.createBuilder();
        // A Partial result lets ORDER BY and LIMIT be pushed even when no partial order keys were
        // stored in the session.
        boolean partialResult = this.statementContext != null && this.statementContext.getResultInfo() == ResultInfo.Partial;
        // Starts true only for a single table that is either a partial result or the limit table
        // chosen by computeJoinLimit; each later filter can only turn it off.
        boolean limitPushable = tables.size() == 1 && (partialResult || isLimitTable(tables.get(0)));
        boolean orderByBlocked = false;
        // Called before the loop because on its first call with join conditions it builds
        // columnStates, which addNullMatchConditions relies on; it returns null when no filter is
        // a join condition.
        List<JoinCondition> joinConditions = collectJoinConditions(filters);
        for (int i = 0; i < filters.size(); i++) {
            FilterNode filterNode = filters.get(i);
            if (filterNode.isJoinCondition()) {
                // With a join condition present, a partial result alone no longer keeps the limit;
                // the single table must be the limit table. The && short-circuit means
                // tables.get(0) is only reached while limitPushable is still true, which already
                // requires exactly one table.
                limitPushable = limitPushable && isLimitTable(tables.get(0));
            } else if (filterNode.isAggregation() || filterNode.isGrouping() || filterNode.isDistinct()) {
                limitPushable = false;
            } else if (filterNode.isOrderBy()) {
                String orderByClause = null;
                // ORDER BY is tried only for partial results or when partial order keys exist, and
                // only if no earlier WHERE filter in the list produced skipped nodes; a WHERE
                // filter later in the list cannot block an ORDER BY already handled.
                if ((partialResult || getPartialOrderKeys() != null) && !orderByBlocked) {
                    orderByClause = pushOrderBy(filterNode, tables, orderByParts, sqlBuilder);
                    if (orderByClause != null) {
                        // pushOrderBy returns either " ORDER BY ..." or the partial-keys marker
                        // string; the marker is stored as "" so no clause text is appended while
                        // the map still records that the ORDER BY was handled.
                        orderBy.put(currentTable, orderByClause.contains("ORDER BY") ? orderByClause : "");
                        // The i-- keeps the loop on the element that moved into position i after
                        // the removal.
                        filters.remove(i--);
                    }
                }
                // An ORDER BY that could not be pushed turns off the limit, because a source-side
                // LIMIT on unsorted rows would return a different set than sorting first and
                // limiting afterwards.
                limitPushable = limitPushable && orderByClause != null;
            } else if (filterNode.isWhereFilter()) {
                // When WHERE pushdown is not allowed the limit is dropped, but restricted
                // conditions are still recorded below.
                boolean canPushWhere = this.statementContext.canPushWhere();
                if (!canPushWhere) {
                    limitPushable = false;
                }
                boolean allInnerJoins = allInnerJoins(tables);
                // The join column mapper is used only when every join is INNER; with any outer
                // join, predicates are matched against the table's own columns only.
                JoinColumnMapper columnMapper = (this.joinPlanner == null || !allInnerJoins) ? null : this.joinPlanner.getColumnMapper();
                for (SqlTable table : tables) {
                    // Each table gets a fresh marker list, so markers collected while matching one
                    // table are not carried into another.
                    TableCondition tableCondition = evaluateFilter(filterNode, table, columnMapper, new PushableMarkerList(), isEv, false);
                    if (tableCondition != null) {
                        tableCondition.simplify();
                        // Skipped nodes block only the ORDER BY filters that come later in the
                        // list.
                        if (tableCondition.hasSkippedNodes()) {
                            orderByBlocked = true;
                        }
                        if (tableCondition.isPushable()) {
                            if (canPushWhere) {
                                sqlConditions.put(table, tableCondition);
                            }
                        } else if (tableCondition.isRestricted()) {
                            sqlConditions.put(table, tableCondition);
                        } else {
                            // A condition that is neither pushable nor restricted leaves filtering
                            // to be done locally, and a source-side LIMIT would count rows that
                            // this local filter later discards.
                            limitPushable = false;
                        }
                    }
                }
            }
        }
        // Reset from the original values on every call, so a -1 written by an earlier call does
        // not persist.
        if (!limitPushable) {
            this.limit = -1;
            this.offset = -1;
        } else {
            this.limit = this.originalLimit;
            this.offset = this.originalOffset;
        }
        // Runs after the loop so its IS NOT NULL conditions are ANDed onto the WHERE conditions
        // already stored for each table.
        addNullMatchConditions(joinConditions, tables, sqlConditions, sqlBuilder);
    }

    /**
     * Returns the join-condition filters in list order, or null when there are none. The first
     * call that finds any also walks the FROM chain once to fill columnStates and reachableTables;
     * later calls return early and reuse them.
     */
    private List<JoinCondition> collectJoinConditions(List<FilterNode> filters) {
        List<JoinCondition> joinConditions = null;
        for (int i = 0; i < filters.size(); i++) {
            FilterNode filterNode = filters.get(i);
            if (filterNode.isJoinCondition()) {
                if (joinConditions == null) {
                    joinConditions = new ArrayList<>();
                }
                joinConditions.add((JoinCondition) filterNode);
            }
        }
        if (joinConditions == null) {
            return null;
        }
        if (this.columnStates != null) {
            return joinConditions;
        }
        this.columnStates = new ColumnStateMap();
        this.reachableTables = new HashSet<>();
        // The walk starts at the root table of the select statement and follows each table's join
        // to the next.
        SqlTable table = this.queryContext.getQueryPlanner().getSelectStatement().getTable();
        this.reachableTables.add(table);
        List<SqlTable> earlierTables = new ArrayList<>();
        boolean hasFullJoin = false;
        boolean hasLeftJoin = false;
        while (table.hasJoin()) {
            earlierTables.add(table);
            SqlJoin join = table.getJoin();
            JoinType joinType = join.getJoinType();
            // reachableTables ends up holding the tables no outer join can null out. For A JOIN B
            // LEFT JOIN C the set is {A, B}, since C and everything after it are skipped; for A
            // RIGHT JOIN B the clear leaves {} and then B is added, giving {B}.
            if (joinType == JoinType.RIGHT) {
                this.reachableTables.clear();
            } else if (joinType == JoinType.FULL) {
                hasFullJoin = true;
                this.reachableTables.clear();
            } else if (joinType == JoinType.LEFT) {
                hasLeftJoin = true;
            }
            table = join.getTable();
            if (!hasLeftJoin && !hasFullJoin) {
                this.reachableTables.add(table);
            }
            JoinCondition joinCondition = null;
            // Picks the first join condition whose join is the same object as this join; a join
            // with no matching condition adds no column states.
            Iterator<JoinCondition> it = joinConditions.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                JoinCondition candidate = it.next();
                if (join == candidate.getJoin()) {
                    joinCondition = candidate;
                    break;
                }
            }
            if (joinCondition != null) {
                List<ColumnRef> earlierColumns = new ArrayList<>();
                List<ColumnRef> joinedColumns = new ArrayList<>();
                // earlierTables holds every table before the joined one, so earlierColumns receives
                // columns of earlier tables and joinedColumns receives columns of the newly joined
                // table.
                splitColumns(joinCondition, earlierColumns, earlierTables, joinedColumns, table);
                Iterator<ColumnRef> earlierColumnIterator = earlierColumns.iterator();
                while (earlierColumnIterator.hasNext()) {
                    // Earlier-side columns are non-nullable for INNER and RIGHT joins, and
                    // joined-side columns for INNER and LEFT. For A LEFT JOIN B ON A.id = B.aid,
                    // A.id is added as nullable and B.aid as non-nullable, owned by this
                    // condition.
                    this.columnStates.add(earlierColumnIterator.next(), (joinType.equals(JoinType.INNER) || joinType.equals(JoinType.RIGHT)) ? false : true, joinCondition);
                }
                Iterator<ColumnRef> joinedColumnIterator = joinedColumns.iterator();
                while (joinedColumnIterator.hasNext()) {
                    this.columnStates.add(joinedColumnIterator.next(), (joinType.equals(JoinType.INNER) || joinType.equals(JoinType.LEFT)) ? false : true, joinCondition);
                }
            }
        }
        return joinConditions;
    }

    private void addNullMatchConditions(List<JoinCondition> joinConditions, List<SqlTable> tables, HashMap<SqlTable, TableCondition> sqlConditions, SqlBuilder sqlBuilder) throws Exception {
        // The joinConditions check must come first, because columnStates exists only once
        // collectJoinConditions has found join conditions.
        if (joinConditions == null || joinConditions.size() == 0 || this.columnStates.size() == 0) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (SqlTable table : tables) {
            TableCondition tableCondition = null;
            for (JoinCondition joinCondition : joinConditions) {
                List<ColumnRef> columns = new ArrayList<>();
                // collectJoinColumns fills columns and returns false when the condition has no
                // non-constant column or does not pass isPushableJoin.
                if (!collectJoinColumns(joinCondition, columns)) {
                    continue;
                }
                for (ColumnRef columnRef : columns) {
                    if (!this.columnStates.isNonNullable(columnRef)) {
                        continue;
                    }
                    SqlTable columnTable = columnRef.getTable();
                    // Only columns belonging to the current table, matched by alias ignoring case,
                    // produce a condition for it.
                    if (!SqlColumnUtils.equalsIgnoreCaseNullSafe(table.getAlias(), columnTable.getAlias())) {
                        continue;
                    }
                    // When a single table is queried and this join condition is what made the
                    // column non-nullable, the join condition itself is tried as a filter, using
                    // Join-rank operations via forJoin. Only the first such condition is kept per
                    // table. If it is not pushable or restricted, the column falls through to the
                    // IS NOT NULL path.
                    if (tables.size() == 1 && this.columnStates.isOwnedBy(columnRef, joinCondition)) {
                        if (tableCondition != null) {
                            continue;
                        }
                        TableCondition joinTableCondition = evaluateFilter(joinCondition, table, null, new PushableMarkerList(), false, true);
                        if (joinTableCondition != null) {
                            joinTableCondition.simplify();
                            if (joinTableCondition.isPushable() || joinTableCondition.isRestricted()) {
                                tableCondition = tableCondition == null ? joinTableCondition : tableCondition.and(joinTableCondition);
                                continue;
                            }
                        }
                    }
                    // The IS NOT NULL filter is added only when the session's null-filter setting
                    // is enabled.
                    if (!this.queryContext.getSettings().isNullFilterEnabled()) {
                        continue;
                    }
                    // A NULL value operand bound to the query context serves as the right side of
                    // the IS_NOT comparison built below.
                    ColumnRef nullOperand = new AliasedTableExpression(new SqlValueExpression(SqlValue.getNullValueInstance()), null, null);
                    nullOperand.bind(this.queryContext);
                    // The builder is shared across iterations, so it is emptied before each
                    // expression is written.
                    sb.setLength(0);
                    sb.append(sqlBuilder.buildExpr(columnRef.getExpression()));
                    sb.append(" IS NOT NULL");
                    // Carries both the SQL text "expr IS NOT NULL" and an equivalent predicate
                    // node, and is merged immediately, unlike the join-derived condition, which is
                    // merged after all join conditions for the table.
                    TableCondition notNullCondition = new TableCondition(true, sb.toString(), null, PredicateNode.buildComparisonCondition(columnRef.asOperand(), nullOperand, null, this.queryContext, ComparisonType.IS_NOT, null), true, this.queryContext);
                    mergeTableCondition(table, notNullCondition, sqlConditions);
                }
            }
            // A null tableCondition is ignored by mergeTableCondition.
            mergeTableCondition(table, tableCondition, sqlConditions);
        }
    }

    /**
     * ANDs the new condition onto the table's existing one, simplifies, and keeps it only if
     * pushable or restricted. Otherwise the table's entry is removed, so an existing pushable
     * condition W combined with a non-pushable N is lost entirely when W AND N qualifies as
     * neither.
     */
    private void mergeTableCondition(SqlTable table, TableCondition newCondition, HashMap<SqlTable, TableCondition> sqlConditions) throws Exception {
        if (newCondition == null) {
            return;
        }
        if (sqlConditions.containsKey(table)) {
            newCondition = sqlConditions.get(table).and(newCondition);
        }
        newCondition.simplify();
        if (newCondition.isPushable() || newCondition.isRestricted()) {
            sqlConditions.put(table, newCondition);
        } else {
            sqlConditions.remove(table);
        }
    }

    /**
     * The columns are gathered before the type check, so columns may be filled even when false is
     * returned; callers ignore them in that case.
     */
    private boolean collectJoinColumns(FilterNode filterNode, List<ColumnRef> columns) {
        gatherColumns(filterNode, columns);
        if (columns.size() == 0) {
            return false;
        }
        if (!(filterNode instanceof JoinCondition)) {
            return false;
        }
        return isPushableJoin((JoinCondition) filterNode);
    }

    /**
     * Depth-first collection of non-constant column references. The children of a column reference
     * are not visited, and constant column references are dropped.
     */
    private void gatherColumns(FilterNode filterNode, List<ColumnRef> columns) {
        if (filterNode == null) {
            return;
        }
        if (filterNode instanceof ColumnRef) {
            if (!filterNode.isConstant()) {
                columns.add((ColumnRef) filterNode);
                return;
            }
            return;
        }
        List<ExpressionNode> children = filterNode.getChildren();
        if (children == null) {
            return;
        }
        Iterator<ExpressionNode> it = children.iterator();
        while (it.hasNext()) {
            gatherColumns(it.next(), columns);
        }
    }

    /**
     * A join condition counts as pushable when it cannot be true once every column is NULL. For an
     * IN (SELECT ...) condition the left side is checked without IN-list handling, and the
     * subquery's own criteria must pass as well.
     */
    private boolean isPushableJoin(JoinCondition joinCondition) {
        SqlConditionNode conditionNode = joinCondition.getConditionNode();
        if (conditionNode == null) {
            return false;
        }
        if (conditionNode instanceof SqlConditionInSelect) {
            SqlConditionInSelect inSelect = (SqlConditionInSelect) conditionNode;
            return isPushableExpression(inSelect.getLeft()) && isPushableStatement(inSelect.getRightQuery());
        }
        return isPushableNode(conditionNode);
    }

    private boolean isPushableExpression(SqlExpression sqlExpression) {
        return sqlExpression != null && isPushable(sqlExpression, false);
    }

    private boolean isPushableNode(SqlConditionNode sqlConditionNode) {
        return sqlConditionNode != null && isPushable(sqlConditionNode, true);
    }

    // Returns -2 when the expression is not an IN/NOT IN list, -1 when the result is unknown (NULL), 0 for false, 1 for true.
    private int inListMatch(SqlExpression sqlExpression, boolean lenient) throws Exception {
        if (!(sqlExpression instanceof SqlCriteria)) {
            return -2;
        }
        SqlCriteria criteria = (SqlCriteria) sqlExpression;
        ComparisonType operator = criteria.getOperator();
        if (operator != ComparisonType.IN && operator != ComparisonType.NOT_IN) {
            return -2;
        }
        SqlExpression right = criteria.getRight();
        if (!(right instanceof SqlExpressionList)) {
            return -2;
        }
        // A NULL or unevaluatable left side gives unknown, whatever the list holds.
        SqlValue leftValue = SqlUtilities.evaluateExpression(criteria.getLeft(), lenient);
        if (leftValue == null || leftValue.isNull()) {
            return -1;
        }
        SqlExpression[] exprList = ((SqlExpressionList) right).getExprList();
        boolean hasNull = false;
        boolean matched = false;
        if (exprList != null) {
            for (int i = 0; i < exprList.length; i++) {
                SqlExpression item = exprList[i];
                SqlValue itemValue = SqlUtilities.evaluateExpression(item, lenient);
                if (itemValue == null || itemValue.isNull()) {
                    hasNull = true;
                } else {
                    // Each non-NULL item is compared with the left side through a new EQUAL
                    // criteria; the scan stops at the first definite true.
                    SqlValue equality = new SqlCriteria(criteria.getLeft(), ComparisonType.EQUAL, item).evaluate(lenient);
                    if (equality != null && equality.getValueType() == SqlValueType.BOOLEAN && equality.getValueAsBool(false)) {
                        matched = true;
                        break;
                    }
                }
            }
        }
        // Follows SQL three-valued logic: 1 IN (2, NULL) gives -1, 1 IN (2, 3) gives 0, 1 NOT IN
        // (2, NULL) gives -1 and 1 NOT IN (2, 3) gives 1. A null list gives 0 for IN and 1 for NOT
        // IN.
        if (operator == ComparisonType.IN) {
            if (matched) {
                return 1;
            }
            return hasNull ? -1 : 0;
        }
        if (matched) {
            return 0;
        }
        return hasNull ? -1 : 1;
    }

    // With all columns replaced by NULL, the condition must not evaluate to true.
    private boolean isPushable(SqlExpression sqlExpression, boolean checkInList) {
        int inListResult;
        try {
            // Every SqlGeneralColumn in the clone is replaced by NULL, and the constant evaluator
            // then runs with leniency taken from the query context's strict-evaluation flag.
            SqlExpression nulled = new NullColumnModifier().modify((SqlExpression) sqlExpression.clone());
            boolean lenient = !this.queryContext.isStrictEvaluation();
            SqlExpression folded = new ConstantEvaluator(lenient).modify(nulled);
            // An IN/NOT IN list decides the result by itself: only a definite true (1) makes the
            // condition non-pushable. For example, col IN (1, 2) becomes NULL IN (1, 2), which
            // gives -1 and so counts as pushable.
            if (checkInList && (inListResult = inListMatch(folded, lenient)) != -2) {
                return inListResult != 1;
            }
            if (!SqlUtilities.isExpressionEvaluatable(folded, lenient)) {
                return false;
            }
            SqlValue value = SqlUtilities.evaluateExpression(folded, lenient);
            // NULL and non-boolean results count as not true. For a.x = b.y the result is NULL =
            // NULL, which is NULL, so the condition is pushable; only a boolean true, such as a.x
            // IS NULL evaluating to true, blocks it.
            if (value == null || value.isNull()) {
                return true;
            }
            if (value.getValueType() != SqlValueType.BOOLEAN) {
                return true;
            }
            return !value.getValueAsBool(false);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A SELECT passes when its criteria pass isPushableNode, so a SELECT with no criteria fails. A
     * UNION needs both branches to pass, and any other statement type fails.
     */
    private boolean isPushableStatement(SqlQueryStatement sqlQueryStatement) {
        if (sqlQueryStatement == null) {
            return false;
        }
        if (sqlQueryStatement instanceof SqlSelectStatement) {
            return isPushableNode(sqlQueryStatement.getCriteria());
        }
        if (sqlQueryStatement instanceof SqlSelectUnionStatement) {
            SqlSelectUnionStatement union = (SqlSelectUnionStatement) sqlQueryStatement;
            return isPushableStatement(union.getLeft()) && isPushableStatement(union.getRight());
        }
        return false;
    }

    /**
     * Used by isPushable to turn every column into NULL before the expression is evaluated.
     */
    static class NullColumnModifier extends SqlModifier {
        private NullColumnModifier() {
        }

        public SqlExpression modify(SqlExpression sqlExpression) throws Exception {
            return a(sqlExpression);
        }

        @Override
        protected SqlExpression a(SqlExpression sqlExpression) throws Exception {
            if (sqlExpression instanceof SqlGeneralColumn) {
                return SqlValueExpression.getNullValueInstance();
            }
            return super.a(sqlExpression);
        }
    }

    /**
     * Exposes the inherited protected entry point as a public modify method, with leniency fixed
     * at construction.
     */
    static class ConstantEvaluator extends ExpressionRewriter {
        public ConstantEvaluator(boolean lenient) {
            super(lenient);
        }

        public SqlExpression modify(SqlExpression sqlExpression) throws Exception {
            return a(sqlExpression);
        }
    }

    /**
     * Filled by addPlanNode during plan, passed to the JoinPlanner, and used by buildNode.
     */
    private JoinStateSet joinStates = new JoinStateSet();
    /**
     * Lets plan run its work at most once per instance.
     */
    private boolean planned = false;
    /**
     * Rebuilt by every computeTableConditions call and read afterwards by buildPushdown and
     * isTableRestricted.
     */
    private HashMap<SqlTable, TableCondition> tableConditions = new HashMap<>();
    /**
     * limit and offset are the working values, where -1 means not pushed; the original fields keep
     * the constructor values so classifyFilters can restore them.
     */
    private int limit;
    private int originalLimit;
    private int offset;
    private int originalOffset;
    /**
     * The query planner captured at construction; it supplies operation lists, pushdown
     * permissions and the pushdown policy.
     */
    private QueryPushdownPlanner statementContext;
    private QueryContext queryContext;
    private JoinPlanner joinPlanner;
    /**
     * Null until collectJoinConditions first sees join conditions, and never rebuilt after that.
     */
    private ColumnStateMap columnStates;
    /**
     * Tables that no outer join can null out; passed into every PredicateNode.toCondition call.
     */
    private HashSet<SqlTable> reachableTables;
    /**
     * limitTable and joinLimit are set together by setLimitTable; once limitTable is non-null,
     * computeJoinLimit returns without changing them.
     */
    private SqlTable limitTable;
    private int joinLimit;
    /**
     * A table counts as the limit table only if it also has an alias registered here.
     */
    private Hashtable<SqlTable, String> tableAliases = new Hashtable<>();
    /**
     * Caches the session's partial ORDER BY keys; a null result is not cached, so the state store
     * is read again on the next call.
     */
    private HashSet<String> partialOrderKeys;

    public PushdownPlanner(int limit, int offset, QueryContext queryContext) throws Exception {
        this.originalLimit = limit;
        this.limit = limit;
        this.originalOffset = offset;
        this.offset = offset;
        this.queryContext = queryContext;
        this.statementContext = queryContext.getQueryPlanner();
    }

    /**
     * Sorts the non-constant column references of a condition: those on table go to tableColumns,
     * those on any of otherTables go to otherColumns, and columns of neither are dropped. Only
     * children are examined, so the node passed in is never classified itself.
     */
    private void splitColumns(FilterNode filterNode, List<ColumnRef> otherColumns, List<SqlTable> otherTables, List<ColumnRef> tableColumns, SqlTable table) {
        List<ExpressionNode> children = filterNode.getChildren();
        if (children == null) {
            return;
        }
        for (ExpressionNode child : children) {
            if (!(child instanceof ColumnRef)) {
                splitColumns(child, otherColumns, otherTables, tableColumns, table);
                continue;
            }
            if (child.isConstant()) {
                continue;
            }
            SqlTable childTable = ((ColumnRef) child).getTable();
            if (SqlColumnUtils.equalsIgnoreCaseNullSafe(table.getAlias(), childTable.getAlias())) {
                tableColumns.add((ColumnRef) child);
                continue;
            }
            for (SqlTable otherTable : otherTables) {
                if (SqlColumnUtils.equalsIgnoreCaseNullSafe(otherTable.getAlias(), childTable.getAlias())) {
                    otherColumns.add((ColumnRef) child);
                    break;
                }
            }
        }
    }

    /**
     * Reads a comma-separated list of ORDER BY item positions from the first state store that
     * holds the key; pushOrderBy matches these against String.valueOf(index). When keys are found,
     * the stored entry is overwritten with an empty string.
     */
    private HashSet<String> getPartialOrderKeys() {
        if (this.partialOrderKeys != null) {
            return this.partialOrderKeys;
        }
        Object storedValue = this.queryContext.getSession().getStateStore().getObjectFromFirstStateStoreThatContainsKey("__partially_pushed_order_by_items__");
        String[] keys = StringListUtil.split(storedValue instanceof String ? (String) storedValue : null, true, ",");
        HashSet<String> orderKeys = null;
        if (keys != null && keys.length > 0) {
            orderKeys = new HashSet<>();
            for (int i = 0; i < keys.length; i++) {
                orderKeys.add(keys[i]);
            }
            this.queryContext.getSession().getStateStore().put("__partially_pushed_order_by_items__", "");
        }
        this.partialOrderKeys = orderKeys;
        return this.partialOrderKeys;
    }

    /**
     * Creates the collection on first use. In partial-keys mode an item that is a formula with
     * exactly one parameter is replaced by a spec on that parameter with the same direction and
     * null ordering, so f(x) DESC becomes x DESC.
     */
    private SqlCollection<SqlOrderSpec> appendOrderSpec(boolean usePartialKeys, SqlCollection<SqlOrderSpec> specs, SqlOrderSpec spec) {
        if (specs == null) {
            specs = new SqlCollection<>();
        }
        if (usePartialKeys && (spec.getExpr() instanceof SqlFormulaColumn) && ((SqlFormulaColumn) spec.getExpr()).getParameters().size() == 1) {
            spec = new SqlOrderSpec(((SqlFormulaColumn) spec.getExpr()).getParameters().get(0), spec.getOrder(), spec.isNullsFirst(), spec.hasNulls());
        }
        specs.add(spec);
        return specs;
    }

    /**
     * Returns null when orderByParts is already non-empty, so an ORDER BY is split at most once per
     * list. Pushed items always form a prefix: once an item is not pushable, every later item goes
     * to the remainder. In partial-keys mode, positions are matched as decimal strings, so keys
     * "0,2" push only the first item, because the second item breaks the prefix.
     */
    private String pushOrderBy(FilterNode filterNode, List<SqlTable> tables, List<FilterNode> orderByParts, SqlBuilder sqlBuilder) throws Exception {
        if (!(filterNode instanceof OrderByNode) || orderByParts.size() > 0) {
            return null;
        }
        HashSet<String> partialOrderKeys = getPartialOrderKeys();
        boolean usePartialKeys = partialOrderKeys != null;
        // Without partial keys, ORDER BY pushdown needs the statement context's permission.
        if (!this.statementContext.canPushOrderBy(true) && !usePartialKeys) {
            return null;
        }
        // An item whose order spec is the same object as one of these OrderBy-rank operations is
        // treated as not pushable.
        List<Object> operations = operationsOf(OperationRank.OrderBy);
        List<ExpressionNode> items = ((OrderByNode) filterNode).getItems();
        if (items == null || items.size() == 0) {
            return null;
        }
        SqlCollection<SqlOrderSpec> pushedSpecs = null;
        SqlCollection<SqlOrderSpec> remainingSpecs = null;
        boolean pushable = true;
        int pushedCount = 0;
        for (int i = 0; i < items.size(); i++) {
            ExpressionNode item = items.get(i);
            SqlOrderSpec orderSpec = ((OrderByNode) filterNode).getOrderSpec(item);
            // Scanning stops at the first item that has no order spec.
            if (orderSpec == null) {
                break;
            }
            if (usePartialKeys) {
                // In partial-keys mode only the stored positions decide; tables and operations are
                // not checked.
                pushable = pushable && partialOrderKeys.contains(String.valueOf(i));
            } else {
                pushable = pushable && onlyReferences(item, tables);
                if (!pushable) {
                    // If the very first item cannot be pushed, nothing is pushed and null is
                    // returned.
                    if (pushedSpecs == null) {
                        return null;
                    }
                    remainingSpecs = appendOrderSpec(usePartialKeys, remainingSpecs, orderSpec);
                    continue;
                } else if (operations != null) {
                    Iterator<Object> it = operations.iterator();
                    while (true) {
                        if (it.hasNext()) {
                            if (it.next() != orderSpec) {
                                continue;
                            } else {
                                pushable = false;
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                }
            }
            if (pushable) {
                pushedCount++;
                pushedSpecs = appendOrderSpec(usePartialKeys, pushedSpecs, orderSpec);
            } else {
                remainingSpecs = appendOrderSpec(usePartialKeys, remainingSpecs, orderSpec);
            }
        }
        if (pushedSpecs == null) {
            return null;
        }
        // Only a partial push is split: orderByParts receives the node for the pushed prefix items
        // followed by a node for the remaining items, so it holds two entries afterwards.
        if (remainingSpecs != null) {
            SqlCollection<SqlExpression> pushedExpressions = new SqlCollection<>();
            Iterator<SqlOrderSpec> pushedIterator = pushedSpecs.iterator();
            while (pushedIterator.hasNext()) {
                pushedExpressions.add(pushedIterator.next().getExpr());
            }
            OrderByNode pushedNode = new OrderByNode(pushedExpressions, null, null);
            for (int i = 0; i < pushedCount; i++) {
                pushedNode.addChild(null, items.get(i));
            }
            FilterNode remainingNode = new OrderByNode(null, remainingSpecs, null);
            for (int i = pushedCount; i < items.size(); i++) {
                remainingNode.addChild(null, items.get(i));
            }
            ExecModel.getTracer(this.queryContext.getSession()).log(LogMessage.of("ORDER BY will be pushed with partial list : " + SqlBuilder.createBuilder().buildOrderBy(pushedSpecs)), TraceLevel.COMMENTS);
            orderByParts.add(pushedNode);
            orderByParts.add(remainingNode);
        }
        // In partial-keys mode the state-store key itself is returned as a marker instead of SQL
        // text.
        if (usePartialKeys) {
            return "__partially_pushed_order_by_items__";
        }
        StringBuilder sb = new StringBuilder();
        // The leading space lets buildPushdown append the clause directly after the WHERE text.
        sb.append(" ORDER BY ").append(sqlBuilder.buildOrderBy(pushedSpecs));
        return sb.toString();
    }

    /**
     * Recursively turns a filter tree into one TableCondition for sqlTable. AND/OR nodes combine
     * both sides, and negation negates its single child. Any other non-predicate node, or any side
     * that yields null, makes the whole result null; the right side is not evaluated when the left
     * is null. Predicates are checked with matchesTable against Join-rank operations when forJoin
     * is set and Where-rank operations otherwise.
     */
    private TableCondition evaluateFilter(FilterNode filterNode, SqlTable sqlTable, JoinColumnMapper joinColumnMapper, PushableMarkerList markerList, boolean isEv, boolean forJoin) throws Exception {
        if (!(filterNode instanceof PredicateNode)) {
            if (filterNode instanceof LogicalNode) {
                LogicalNode logicalNode = (LogicalNode) filterNode;
                TableCondition leftCondition = evaluateFilter(logicalNode.getLeft(), sqlTable, joinColumnMapper, markerList, isEv, forJoin);
                if (leftCondition == null) {
                    return null;
                }
                TableCondition rightCondition = evaluateFilter(logicalNode.getRight(), sqlTable, joinColumnMapper, markerList, isEv, forJoin);
                if (rightCondition == null) {
                    return null;
                }
                return logicalNode.getOperator() == SqlLogicalOperator.And ? leftCondition.and(rightCondition) : leftCondition.or(rightCondition);
            } else if (filterNode instanceof NegationNode) {
                TableCondition childCondition = evaluateFilter(((NegationNode) filterNode).getChildren().get(0), sqlTable, joinColumnMapper, markerList, isEv, forJoin);
                if (childCondition == null) {
                    return null;
                }
                return childCondition.negate();
            } else {
                return null;
            }
        }
        // A ColumnMapping is created only when a join column mapper is supplied, so matchesTable
        // records mapped columns only for all-INNER queries.
        ColumnMapping columnMapping = joinColumnMapper == null ? null : new ColumnMapping();
        return ((PredicateNode) filterNode).toCondition(matchesTable(filterNode, sqlTable, forJoin ? operationsOf(OperationRank.Join) : operationsOf(OperationRank.Where), joinColumnMapper, columnMapping, markerList), sqlTable, columnMapping, markerList, this.queryContext, isEv, this.reachableTables);
    }

    private List<Object> operationsOf(OperationRank operationRank) {
        return this.statementContext.getOperations(operationRank);
    }

    /**
     * True when every leaf is a constant or a column of one of the tables. Children are checked
     * first and then the node itself, so a node that is neither constant nor a column fails even
     * when all its children pass: with tables [a], a.x passes and b.x fails.
     */
    private boolean onlyReferences(ExpressionNode expressionNode, List<SqlTable> tables) {
        List<ExpressionNode> children = expressionNode.getChildren();
        if (children != null) {
            Iterator<ExpressionNode> it = children.iterator();
            while (it.hasNext()) {
                if (!onlyReferences(it.next(), tables)) {
                    return false;
                }
            }
        }
        if (expressionNode.isConstant()) {
            return true;
        }
        if (!(expressionNode instanceof ColumnRef)) {
            return false;
        }
        ColumnRef columnRef = (ColumnRef) expressionNode;
        Iterator<SqlTable> tableIterator = tables.iterator();
        while (tableIterator.hasNext()) {
            if (SqlColumnUtils.equalsIgnoreCaseNullSafe(columnRef.getTable().getAlias(), tableIterator.next().getAlias())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reports whether a filter subtree refers only to sqlTable. A node already present in the
     * operations list is claimed: it is recorded as a marker when it is a PushableMarker,
     * otherwise the column mapping is cleared, and either way it counts as not matching.
     */
    private boolean matchesTable(FilterNode filterNode, SqlTable sqlTable, List<Object> operations, JoinColumnMapper joinColumnMapper, ColumnMapping columnMapping, PushableMarkerList markerList) {
        if (filterNode.isContainedIn(operations)) {
            if (filterNode instanceof PushableMarker && markerList != null) {
                markerList.add((PushableMarker) filterNode);
            } else if (columnMapping != null) {
                columnMapping.clear();
            }
            return false;
        }
        List<ExpressionNode> children = filterNode.getChildren();
        if (children != null) {
            boolean allMatch = true;
            Iterator<ExpressionNode> it = children.iterator();
            while (it.hasNext()) {
                if (!matchesTable(it.next(), sqlTable, operations, joinColumnMapper, columnMapping, markerList)) {
                    // evaluateFilter always supplies a marker list, so every child is visited even
                    // after a mismatch, and markers and mappings deeper in the tree are still
                    // collected.
                    if (columnMapping == null && markerList == null) {
                        return false;
                    }
                    allMatch = false;
                }
            }
            return allMatch;
        }
        if (filterNode.isConstant()) {
            return true;
        }
        if (!(filterNode instanceof ColumnRef)) {
            // Any leaf that is neither constant nor a column discards the mappings gathered so
            // far.
            if (columnMapping != null) {
                columnMapping.clear();
                return false;
            }
            return false;
        }
        ColumnRef columnRef = (ColumnRef) filterNode;
        if (SqlColumnUtils.equalsIgnoreCaseNullSafe(columnRef.getTable().getAlias(), sqlTable.getAlias())) {
            return true;
        }
        if (joinColumnMapper == null) {
            return false;
        }
        // A column of another table whose equivalent on sqlTable is found by the mapper is
        // recorded in columnMapping, but still counts as not matching; toCondition receives that
        // mapping.
        ColumnRef mapped = joinColumnMapper.findMappedColumn(columnRef, sqlTable);
        if (mapped != null) {
            columnMapping.put(columnRef, mapped);
        }
        return false;
    }

    /**
     * Builds the plan tree for one join condition as seen from sqlTable. AND keeps the incoming
     * propagation level. OR sets the children to whichever of ValuePropagation and the incoming
     * level comes first in PropagationLevel's declaration order. Null children are passed on to
     * JoinStateSet.and/or.
     */
    private PlanNode buildPlanNode(FilterNode filterNode, SqlTable sqlTable, List<SqlTable> schema, boolean isJoin, boolean isInnerJoin, PropagationLevel propagationLevel, ColumnInfoResolver columnInfoResolver) throws Exception {
        if (filterNode instanceof PredicateNode) {
            return buildPredicateNode((PredicateNode) filterNode, sqlTable, schema, isJoin, isInnerJoin, propagationLevel);
        }
        if (!(filterNode instanceof LogicalNode)) {
            return null;
        }
        LogicalNode logicalNode = (LogicalNode) filterNode;
        PropagationLevel childLevel = propagationLevel;
        if (!isAnd(logicalNode.getOperator())) {
            childLevel = PropagationLevel.ValuePropagation;
            if (childLevel.compareTo(propagationLevel) > 0) {
                childLevel = propagationLevel;
            }
        }
        PlanNode leftPlan = buildPlanNode(logicalNode.getLeft(), sqlTable, schema, isJoin, isInnerJoin, childLevel, columnInfoResolver);
        PlanNode rightPlan = buildPlanNode(logicalNode.getRight(), sqlTable, schema, isJoin, isInnerJoin, childLevel, columnInfoResolver);
        return logicalNode.getOperator() == SqlLogicalOperator.And ? JoinStateSet.and(leftPlan, rightPlan, childLevel, columnInfoResolver) : JoinStateSet.or(leftPlan, rightPlan, childLevel, columnInfoResolver);
    }

    /**
     * A predicate yields a node only when all of its children are non-derived column references,
     * one of them on sqlTable as the target, and at least one on a table already in schema. For
     * a.id = b.aid with sqlTable b and schema [a], b.aid is the target and a.id becomes an EQUAL
     * ConditionItem.
     */
    private PlanNode buildPredicateNode(PredicateNode predicate, SqlTable sqlTable, List<SqlTable> schema, boolean isJoin, boolean isInnerJoin, PropagationLevel propagationLevel) {
        ConditionItemList conditionItemList = null;
        ColumnRef columnRef = null;
        PropagationLevel level;
        // Subquery predicates are Inactive; non-equality comparisons are capped at
        // ValuePropagation the same way OR is.
        if (predicate.hasSubquery()) {
            level = PropagationLevel.Inactive;
        } else if (!isEqual(predicate.getComparisonType())) {
            level = PropagationLevel.ValuePropagation;
            if (level.compareTo(propagationLevel) > 0) {
                level = propagationLevel;
            }
        } else {
            level = propagationLevel;
        }
        for (ExpressionNode expressionNode : predicate.getChildren()) {
            if (!(expressionNode instanceof ColumnRef)) {
                return null;
            }
            if (expressionNode.isDerived()) {
                return null;
            }
            if (SqlColumnUtils.equalsIgnoreCaseNullSafe(((ColumnNode) expressionNode).getTable().getAlias(), sqlTable.getAlias())) {
                columnRef = (ColumnRef) expressionNode;
            } else if (!referencesTables(expressionNode, schema)) {
                return null;
            } else {
                // For an outer join at ValuePropagation, a non-constant column or a predicate that
                // does not allow value propagation drops the level to Inactive, and this lower
                // level also applies to every item added after it.
                if (level == PropagationLevel.ValuePropagation && isJoin && !isInnerJoin && (!expressionNode.isConstant() || !predicate.allowsValuePropagation())) {
                    level = PropagationLevel.Inactive;
                }
                if (conditionItemList == null) {
                    conditionItemList = new ConditionItemList();
                }
                conditionItemList.add(new ConditionItem(new ColumnAccessor((ColumnRef) expressionNode, this.queryContext.getTableNames()), predicate.getComparisonType(), level));
            }
        }
        if (columnRef != null && conditionItemList != null) {
            ColumnAccessor columnAccessor = new ColumnAccessor(columnRef, this.queryContext.getTableNames());
            return new PlanNode(columnAccessor, new ConditionEvaluator(columnAccessor, conditionItemList), this.queryContext);
        }
        return null;
    }

    /**
     * Unlike onlyReferences, a node with children is judged by its children alone. A leaf passes
     * when it is constant or a ColumnNode of one of the tables, so with an empty table list every
     * column leaf fails.
     */
    private boolean referencesTables(FilterNode filterNode, List<SqlTable> tables) {
        List<ExpressionNode> children = filterNode.getChildren();
        if (children != null && children.size() != 0) {
            Iterator<ExpressionNode> it = children.iterator();
            while (it.hasNext()) {
                if (!referencesTables(it.next(), tables)) {
                    return false;
                }
            }
            return true;
        } else if (filterNode.isConstant()) {
            return true;
        } else {
            if (!(filterNode instanceof ColumnNode)) {
                return false;
            }
            SqlTable table = ((ColumnNode) filterNode).getTable();
            Iterator<SqlTable> tableIterator = tables.iterator();
            while (tableIterator.hasNext()) {
                if (SqlColumnUtils.equalsIgnoreCaseNullSafe(table.getAlias(), tableIterator.next().getAlias())) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * A nested join is handled by first processing its inner tables recursively and then the table
     * joined to it. Each table's node is built against the tables handled so far and then added to
     * schema, so for tables [a, b] table a gets a null node and b may get a node linking it to a.
     */
    private void addPlanNode(JoinCondition joinCondition, SqlTable sqlTable, List<SqlTable> schema, boolean isJoin, boolean isInnerJoin, ColumnInfoResolver columnInfoResolver) throws Exception {
        if (sqlTable.isNestedJoinTable()) {
            SqlTable nestedJoin = sqlTable.getNestedJoin();
            addPlanNode(joinCondition, nestedJoin, schema, isJoin, isInnerJoin, columnInfoResolver);
            sqlTable = nestedJoin.getJoin().getTable();
        }
        PlanNode planNode = buildPlanNode(joinCondition, sqlTable, schema, isJoin, isInnerJoin, PropagationLevel.Optimized, columnInfoResolver);
        this.joinStates.add(sqlTable, planNode, columnInfoResolver);
        schema.add(sqlTable);
    }

    /**
     * Only filters that are JoinCondition instances and WHERE filters, and not grouping, ORDER BY
     * or DISTINCT, produce plan nodes. Each such condition walks every schema table in order with
     * its own fresh handled-tables list.
     */
    public void plan(List<FilterNode> filters, List<SqlTable> schema, ColumnInfoResolver columnInfoResolver) throws Exception {
        if (this.planned) {
            return;
        }
        for (FilterNode filterNode : filters) {
            if (!filterNode.isGrouping() && !filterNode.isOrderBy() && filterNode.isWhereFilter() && !filterNode.isDistinct() && (filterNode instanceof JoinCondition)) {
                JoinCondition joinCondition = (JoinCondition) filterNode;
                SqlJoin join = joinCondition.getJoin();
                boolean isJoin = join != null;
                boolean isInnerJoin = isJoin && join.getJoinType().equals(JoinType.INNER);
                ArrayList<SqlTable> handledTables = new ArrayList<>();
                for (SqlTable sqlTable : schema) {
                    addPlanNode(joinCondition, sqlTable, handledTables, isJoin, isInnerJoin, columnInfoResolver);
                }
            }
        }
        // planned is set only after checkJoinConversion returns normally, so an exception leaves
        // it false.
        initJoinPlanner(schema, columnInfoResolver);
        checkJoinConversion(filters, schema);
        this.planned = true;
    }

    /**
     * Gathers WHERE predicates that are JoinCondition instances but not join conditions, then
     * walks the join tree from the root table. It throws JOIN_TYPE_CONVERSION with the collected
     * aliases when some outer join has its nullable side referenced by such a predicate.
     */
    private void checkJoinConversion(List<FilterNode> filters, List<SqlTable> tables) throws JoinConversionException {
        if (tables == null || tables.size() == 0) {
            return;
        }
        List<JoinCondition> whereConditions = new ArrayList<>();
        for (FilterNode filterNode : filters) {
            if (!filterNode.isJoinCondition() && filterNode.isWhereFilter() && (filterNode instanceof JoinCondition)) {
                whereConditions.add((JoinCondition) filterNode);
            }
        }
        if (whereConditions.size() == 0) {
            return;
        }
        SqlTable table = this.statementContext.getSelectStatement().getTable();
        if (table == null) {
            return;
        }
        NullableAliasSet nullableAliasSet = new JoinConversionHint();
        collectNullableAliases(table, new ArrayList<String>(), whereConditions, nullableAliasSet);
        if (!nullableAliasSet.isEmpty()) {
            throw new JoinConversionException(JoinConversionException.Reason.JOIN_TYPE_CONVERSION, nullableAliasSet);
        }
    }

    /**
     * enclosingAliases carries the aliases of enclosing nested joins, which are reported together with the
     * table's own alias.
     */
    private void collectNullableAliases(SqlTable sqlTable, List<String> enclosingAliases, List<JoinCondition> whereConditions, NullableAliasSet nullableAliasSet) {
        if (sqlTable == null) {
            return;
        }
        if (sqlTable.isNestedJoinTable()) {
            // Copies the alias list so aliases of this nested join do not leak into sibling
            // branches.
            ArrayList<String> nestedAliases = copyAliases(enclosingAliases);
            addAlias(nestedAliases, sqlTable.getAlias());
            collectNullableAliases(sqlTable.getNestedJoin(), nestedAliases, whereConditions, nullableAliasSet);
        }
        SqlJoin join = sqlTable.getJoin();
        if (join == null) {
            return;
        }
        if (needsNullAlias(sqlTable, join, whereConditions)) {
            String[] aliases = aliasesWith(enclosingAliases, sqlTable);
            if (aliases.length > 0) {
                nullableAliasSet.addAliases(aliases);
            }
        }
        // The chain continues with the original enclosing aliases, since the next table is outside
        // this nested join.
        collectNullableAliases(join.getTable(), enclosingAliases, whereConditions, nullableAliasSet);
    }

    /**
     * Only outer joins present in the Join-rank operations count. LEFT checks the joined table,
     * RIGHT checks the preceding table, and FULL needs both to be referenced.
     */
    private boolean needsNullAlias(SqlTable sqlTable, SqlJoin sqlJoin, List<JoinCondition> conditions) {
        if (sqlJoin == null) {
            return false;
        }
        JoinType joinType = sqlJoin.getJoinType();
        if ((!joinType.equals(JoinType.LEFT) && !joinType.equals(JoinType.RIGHT) && !joinType.equals(JoinType.FULL)) || !isJoinInPlan(sqlJoin)) {
            return false;
        }
        SqlTable joinedTable = sqlJoin.getTable();
        if (joinType.equals(JoinType.LEFT)) {
            return anyConditionReferences(conditions, joinedTable);
        }
        if (joinType.equals(JoinType.RIGHT)) {
            return anyConditionReferences(conditions, sqlTable);
        }
        return anyConditionReferences(conditions, sqlTable) && anyConditionReferences(conditions, joinedTable);
    }

    private boolean isJoinInPlan(SqlJoin sqlJoin) {
        List<Object> operations = operationsOf(OperationRank.Join);
        if (operations == null || operations.size() == 0) {
            return false;
        }
        for (Object operation : operations) {
            if (operation == sqlJoin) {
                return true;
            }
        }
        return false;
    }

    private boolean anyConditionReferences(List<JoinCondition> conditions, SqlTable sqlTable) {
        if (sqlTable == null) {
            return false;
        }
        for (int i = 0; i < conditions.size(); i++) {
            if (conditionReferences(conditions.get(i), sqlTable)) {
                return true;
            }
        }
        return false;
    }

    /**
     * AND trees match when either side matches; OR and other operators never match. A predicate
     * matches when all of its non-constant columns belong to the table and it passes
     * isPushableJoin: WHERE B.x = 5 matches because NULL = 5 is not true, while B.x IS NULL does
     * not if it evaluates to true.
     */
    private boolean conditionReferences(JoinCondition joinCondition, SqlTable sqlTable) {
        if (joinCondition instanceof LogicalNode) {
            LogicalNode logicalNode = (LogicalNode) joinCondition;
            if (!logicalNode.getOperator().equals(SqlLogicalOperator.And)) {
                return false;
            }
            ExpressionNode left = logicalNode.getLeft();
            ExpressionNode right = logicalNode.getRight();
            if (!(left instanceof JoinCondition) || !conditionReferences((JoinCondition) left, sqlTable)) {
                return (right instanceof JoinCondition) && conditionReferences((JoinCondition) right, sqlTable);
            }
            return true;
        } else if (!(joinCondition instanceof PredicateNode)) {
            return false;
        } else {
            return referencesTable(joinCondition, sqlTable) && isPushableJoin(joinCondition);
        }
    }

    private String[] aliasesWith(List<String> enclosingAliases, SqlTable sqlTable) {
        ArrayList<String> aliases = copyAliases(enclosingAliases);
        addAlias(aliases, aliasOf(sqlTable));
        return aliases.toArray(new String[aliases.size()]);
    }

    private ArrayList<String> copyAliases(List<String> aliases) {
        ArrayList<String> copy = new ArrayList<>();
        if (aliases == null) {
            return copy;
        }
        for (int i = 0; i < aliases.size(); i++) {
            copy.add(aliases.get(i));
        }
        return copy;
    }

    /**
     * Null or empty aliases are skipped, as is an alias equal (ignoring case) to the last one in
     * the list: adding "N1" to ["n1"] leaves ["n1"].
     */
    private void addAlias(List<String> aliases, String alias) {
        if (aliases == null || SqlColumnUtils.isNullOrEmpty(alias)) {
            return;
        }
        if (aliases.size() > 0 && SqlColumnUtils.equalsIgnoreCaseNullSafe(aliases.get(aliases.size() - 1), alias)) {
            return;
        }
        aliases.add(alias);
    }

    /**
     * Uses the table's own alias if non-empty, otherwise the alias of its nested join, resolved
     * recursively.
     */
    private String aliasOf(SqlTable sqlTable) {
        if (sqlTable == null) {
            return null;
        }
        if (!SqlColumnUtils.isNullOrEmpty(sqlTable.getAlias())) {
            return sqlTable.getAlias();
        }
        if (sqlTable.isNestedJoinTable()) {
            return aliasOf(sqlTable.getNestedJoin());
        }
        return sqlTable.getAlias();
    }

    /**
     * Requires at least one non-constant column, so a condition made only of constants references
     * no table.
     */
    private boolean referencesTable(FilterNode filterNode, SqlTable sqlTable) {
        MatchFlags matchFlags = new MatchFlags();
        scanColumns(filterNode, sqlTable, matchFlags);
        return matchFlags.seen && matchFlags.allMatch;
    }

    private void scanColumns(FilterNode filterNode, SqlTable sqlTable, MatchFlags matchFlags) {
        // Scanning stops as soon as a column of another table has been seen.
        if (filterNode == null || matchFlags == null || !matchFlags.allMatch) {
            return;
        }
        if (filterNode instanceof ColumnRef) {
            if (filterNode.isConstant()) {
                return;
            }
            matchFlags.seen = true;
            if (!sameTable(((ColumnRef) filterNode).getTable(), sqlTable)) {
                matchFlags.allMatch = false;
                return;
            }
            return;
        }
        List<ExpressionNode> children = filterNode.getChildren();
        if (children == null) {
            return;
        }
        for (ExpressionNode expressionNode : children) {
            scanColumns(expressionNode, sqlTable, matchFlags);
        }
    }

    /**
     * Mutable flags shared across the recursion of scanColumns.
     */
    static class MatchFlags {
        public boolean seen;
        public boolean allMatch = true;

        private MatchFlags() {
        }
    }

    /**
     * Matches by non-empty alias, ignoring case; otherwise, when other is a nested join table, the
     * comparison continues with its nested join. A null on either side gives false.
     */
    private boolean sameTable(SqlTable table, SqlTable other) {
        if (table == null || other == null) {
            return false;
        }
        String alias = table.getAlias();
        if (!SqlColumnUtils.isNullOrEmpty(alias) && SqlColumnUtils.equalsIgnoreCaseNullSafe(alias, other.getAlias())) {
            return true;
        }
        if (!other.isNestedJoinTable() || !sameTable(table, other.getNestedJoin())) {
            return false;
        }
        return true;
    }

    private void initJoinPlanner(List<SqlTable> schema, ColumnInfoResolver columnInfoResolver) throws Exception {
        if (this.joinPlanner == null) {
            // Created once, with the schema passed to the first plan call.
            this.joinPlanner = new JoinPlanner(schema, this.joinStates, columnInfoResolver, ExecModel.getTracer(this.queryContext.getSession()));
        }
    }

    public List<ColumnRef> getJoinColumns(List<SqlTable> tables) {
        return this.joinPlanner.getColumnMapper().getJoinColumns(tables);
    }

    public PlanNode buildNode(SqlTable table, int count, ColumnInfoResolver columnInfoResolver) throws Exception {
        return this.joinStates.build(table, count, PropagationLevel.Optimized, columnInfoResolver);
    }

    /**
     * Calls combine for every pair from the two lists, existing combinations first: 2 existing and
     * 3 table combinations give 6 combine calls, each appending its results to the new list.
     */
    private List<ValueCombination> combineValues(List<ValueCombination> combinations, List<ValueCombination> tableCombinations) throws Exception {
        ArrayList<ValueCombination> combined = new ArrayList<>();
        for (ValueCombination combination : combinations) {
            for (ValueCombination tableCombination : tableCombinations) {
                combination.combine(tableCombination, combined, this.queryContext);
            }
        }
        return combined;
    }

    /**
     * Only the first extra filter is added, on a copy of filters. Without an extra filter, the
     * caller's list is passed directly and pushed ORDER BY nodes are removed from it. The extra
     * filters are cleared once an ORDER BY is recorded for currentTable.
     */
    public HashMap<SqlTable, String> computeTableConditions(List<FilterNode> filters, List<FilterNode> extraFilters, List<SqlTable> tables, SqlTable currentTable, List<FilterNode> orderByParts, boolean isEv) throws Exception {
        // Cleared on each call so conditions from a previous table list are not reused.
        this.tableConditions.clear();
        HashMap<SqlTable, String> orderBy = new HashMap<>();
        boolean hasExtraFilter = extraFilters != null && extraFilters.size() > 0;
        if (hasExtraFilter) {
            ArrayList<FilterNode> withExtraFilter = new ArrayList<>(filters);
            withExtraFilter.add(extraFilters.get(0));
            filters = withExtraFilter;
        }
        classifyFilters(filters, tables, currentTable, this.tableConditions, orderBy, orderByParts, isEv);
        if (hasExtraFilter && orderBy.containsKey(currentTable)) {
            extraFilters.clear();
        }
        return orderBy;
    }

    public PushdownResult buildPushdown(List<FilterNode> filters, List<FilterNode> extraFilters, List<SqlTable> tables, SqlTable currentTable, List<FilterNode> orderByParts, String criteria, boolean isEv) throws Exception {
        // A criteria of "(0=1)", compared ignoring case, returns at once with one empty statement
        // and alwaysFalse set.
        if (SqlColumnUtils.equalsIgnoreCaseNullSafe(criteria, "(0=1)")) {
            return new PushdownResult(new String[]{""}, false, -1, true);
        }
        HashMap<SqlTable, String> orderBy = computeTableConditions(filters, extraFilters, tables, currentTable, orderByParts, isEv);
        List<ValueCombination> combinations = new ArrayList<>();
        boolean flagged = false;
        for (SqlTable table : tables) {
            TableCondition tableCondition = this.tableConditions.containsKey(table) ? this.tableConditions.get(table) : null;
            if (tableCondition != null) {
                if (tableCondition.isFlagged()) {
                    flagged = true;
                }
                // In isEv mode a restricted condition ends planning with an empty statement array.
                if (isEv && tableCondition.isRestricted()) {
                    return new PushdownResult(new String[0], flagged, -1);
                }
                List<ValueCombination> tableCombinations = tableCondition.getCombinations();
                // The first table with a condition supplies the base combinations, and each later
                // table is crossed with them; combinations [a1, a2] and [b1] go through
                // combineValues as 2 pairs.
                combinations = combinations.size() > 0 ? combineValues(combinations, tableCombinations) : tableCombinations;
            }
        }
        // At least one statement is built even when no table has combinations.
        String[] statements = new String[combinations.size() > 0 ? combinations.size() : 1];
        boolean canPushLimit = this.statementContext.canPushLimit(this.offset);
        // OFFSET is pushed only with a single statement, since each of several statements would
        // otherwise skip its own rows.
        boolean pushOffset = statements.length == 1 && this.statementContext.canPushOffset();
        int limitValue = -1;
        // Without a pushed offset, the limit is widened to cover the rows skipped locally: limit
        // 10 with offset 5 becomes LIMIT 15, while with offset pushdown it stays LIMIT 10 OFFSET
        // 5.
        if (this.limit >= 0 && canPushLimit) {
            limitValue = this.limit;
            if (this.offset > 0 && !pushOffset) {
                limitValue += this.offset;
            }
        }
        int offsetValue = -1;
        if (this.offset > 0 && pushOffset) {
            offsetValue = this.offset;
        }
        String orderByClause = null;
        // ORDER BY is appended only when there is a single statement.
        if (statements.length == 1) {
            orderByClause = orderBy.containsKey(currentTable) ? orderBy.get(currentTable) : "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < statements.length; i++) {
            String condition = i < combinations.size() ? combinations.get(i).getCondition() : null;
            sb.setLength(0);
            // The table condition comes before the criteria: condition "a=1", criteria "b>2",
            // order " ORDER BY c" and limit 10 give "WHERE a=1 AND b>2 ORDER BY c LIMIT 10".
            if (!SqlColumnUtils.isNullOrEmpty(criteria) && !SqlColumnUtils.isNullOrEmpty(condition)) {
                sb.append("WHERE ").append(condition).append(" AND ").append(criteria);
            } else if (!SqlColumnUtils.isNullOrEmpty(condition)) {
                sb.append("WHERE ").append(condition);
            } else if (!SqlColumnUtils.isNullOrEmpty(criteria)) {
                sb.append("WHERE ").append(criteria);
            }
            if (!SqlColumnUtils.isNullOrEmpty(orderByClause)) {
                sb.append(orderByClause);
            }
            if (limitValue >= 0) {
                sb.append(" LIMIT ").append(limitValue);
            }
            if (offsetValue > 0) {
                sb.append(" OFFSET ").append(offsetValue);
            }
            statements[i] = sb.toString();
        }
        return new PushdownResult(statements, flagged, offsetValue);
    }

    /**
     * Reflects the conditions from the most recent computeTableConditions call.
     */
    public boolean isTableRestricted(SqlTable sqlTable) {
        TableCondition tableCondition = this.tableConditions.containsKey(sqlTable) ? this.tableConditions.get(sqlTable) : null;
        return tableCondition != null && tableCondition.isRestricted();
    }

    /**
     * Returns true only when every name matches a key column: false when the list is empty, or
     * when any name matches no column or a non-key column.
     */
    private boolean allKeyColumns(ColumnInfo[] columnInfos, List<ColumnRef> refs) {
        boolean isKey = false;
        for (ColumnRef ref : refs) {
            isKey = false;
            for (ColumnInfo columnInfo : columnInfos) {
                // A name matching a non-key column stops the inner scan at once, so refs [id,
                // code] where only id is a key give false.
                if (SqlColumnUtils.equalsIgnoreCaseNullSafe(ref.getName(), columnInfo.getColumnName())) {
                    isKey = columnInfo.getIsKey();
                    if (!isKey) {
                        break;
                    }
                }
            }
            if (!isKey) {
                return false;
            }
        }
        return isKey;
    }

    private boolean containsJoinType(JoinType joinType, List<JoinType> joinTypes) {
        if (joinTypes == null) {
            return false;
        }
        for (JoinType listed : joinTypes) {
            // Compares enum constants by reference.
            if (joinType == listed) {
                return true;
            }
        }
        return false;
    }

    /**
     * A non-positive limit, or a null limitedTable, clears both limitTable and joinLimit. A
     * ReplacementLimit is returned only when a limit is set and replace is true: setLimitTable(k,
     * t, 20, true) sets t and 20 and returns one.
     */
    private ReplacementLimit setLimitTable(SqlTable keyTable, SqlTable limitedTable, int limitValue, boolean replace) {
        this.limitTable = limitValue <= 0 ? null : limitedTable;
        this.joinLimit = this.limitTable == null ? 0 : limitValue;
        if (this.joinLimit > 0 && replace) {
            return new ReplacementLimit(keyTable, limitedTable);
        }
        return null;
    }

    private ReplacementLimit noLimit() {
        return setLimitTable(null, null, 0, false);
    }

    private boolean isLimitTable(SqlTable sqlTable) {
        // Requires the same object and an alias registered through putTableAlias.
        return this.limitTable == sqlTable && this.tableAliases.containsKey(sqlTable);
    }

    public void putTableAlias(SqlTable sqlTable, String alias) {
        // Hashtable rejects null values, so a null alias is skipped instead of stored.
        if (alias != null) {
            this.tableAliases.put(sqlTable, alias);
        }
    }

    public boolean removeTableAlias(SqlTable sqlTable) {
        if (!this.tableAliases.containsKey(sqlTable)) {
            return false;
        }
        this.tableAliases.remove(sqlTable);
        return true;
    }

    public String getTableAlias(SqlTable sqlTable) {
        return this.tableAliases.containsKey(sqlTable) ? this.tableAliases.get(sqlTable) : null;
    }

    /**
     * The policy's join row limit applies when it is enabled, positive, and lists this join type,
     * and it is capped by joinLimit when that is positive: policy 1000 with joinLimit 50 gives 50,
     * and with joinLimit 0 gives 1000. Otherwise joinLimit is returned, which is 0 when none is
     * set.
     */
    public int effectiveLimit(JoinType joinType) {
        int result;
        ExecOptions policy = this.statementContext.getPushdownPolicy();
        boolean useJoinRowLimit = policy.isJoinRowLimitEnabled() && containsJoinType(joinType, policy.getLimitedJoinTypes()) && policy.getJoinRowLimit() > 0;
        if (useJoinRowLimit) {
            result = policy.getJoinRowLimit();
            if (this.joinLimit > 0 && result >= this.joinLimit) {
                result = this.joinLimit;
            }
        } else {
            result = this.joinLimit;
        }
        return result;
    }

    /**
     * Picks a table to limit in a two-table join when the other side is joined on key columns. It
     * requires exactly one join-condition filter of type INNER, LEFT or RIGHT, exactly two tables,
     * and a column mapper; otherwise it clears the limit.
     */
    ReplacementLimit computeJoinLimit(List<SqlTable> tables, List<FilterNode> filters) throws Exception {
        if (this.limitTable != null) {
            return null;
        }
        ExecOptions policy = this.statementContext.getPushdownPolicy();
        boolean limitEnabled = false;
        if (policy.isKeyJoinLimitEnabled() || policy.isJoinRowLimitEnabled()) {
            limitEnabled = true;
        }
        if (!limitEnabled) {
            return noLimit();
        }
        FilterNode joinFilter = null;
        for (FilterNode filterNode : filters) {
            if (filterNode.isJoinCondition()) {
                if (joinFilter != null) {
                    return noLimit();
                }
                joinFilter = filterNode;
            }
        }
        if (!(joinFilter instanceof JoinCondition)) {
            return noLimit();
        }
        JoinType joinType = ((JoinCondition) joinFilter).getJoin().getJoinType();
        if (joinType != JoinType.INNER && joinType != JoinType.LEFT && joinType != JoinType.RIGHT) {
            return noLimit();
        }
        if (tables.size() != 2) {
            return noLimit();
        }
        JoinColumnMapper columnMapper = this.joinPlanner.getColumnMapper();
        if (columnMapper == null) {
            return noLimit();
        }
        int rowLimit;
        // The row limit comes from the query's own limit, widened by the offset when offset cannot
        // be pushed, or else from the policy's join row limit.
        if (this.originalLimit >= 0 && this.queryContext.getQueryPlanner().canPushLimit(this.offset)) {
            rowLimit = this.originalLimit;
            if (this.originalOffset > 0 && !this.queryContext.getQueryPlanner().canPushOffset()) {
                rowLimit += this.originalOffset;
            }
        } else {
            int joinRowLimit = policy.isJoinRowLimitEnabled() ? policy.getJoinRowLimit() : 0;
            if (joinRowLimit <= 0) {
                return noLimit();
            }
            rowLimit = joinRowLimit;
        }
        ArrayList<ColumnRef> leftColumns = new ArrayList<>();
        ArrayList<ColumnRef> rightColumns = new ArrayList<>();
        List<SqlTable> leftTables = new ArrayList<>();
        leftTables.add(tables.get(0));
        splitColumns(joinFilter, leftColumns, leftTables, rightColumns, tables.get(1));
        boolean replace = false;
        // The second table is checked first. If all its join columns are keys, the first table
        // becomes the limited one with replace false. If not, replace becomes true and the first
        // table is checked, in which case the second table is limited and a ReplacementLimit is
        // returned. When the condition's columns on the key table are not all keys, both limit
        // fields are cleared.
        for (int i = 1; i >= 0; i--) {
            SqlTable sqlTable = tables.get(i);
            // Nested queries, function tables and dummy tables have no column metadata to check,
            // so they end the search with no limit.
            if (!sqlTable.isNestedQueryTable() && !sqlTable.isFunctionValueTable() && !SqlUtilities.isDummyTable(sqlTable.getName())) {
                List<ColumnRef> joinColumns = columnMapper.getJoinColumnsOf(sqlTable);
                if (joinColumns != null) {
                    ColumnInfo[] columns = this.queryContext.getMetadata().getColumns(sqlTable.getCatalog(), sqlTable.getSchema(), sqlTable.getName());
                    if (columns.length == 0) {
                        return noLimit();
                    }
                    if (allKeyColumns(columns, joinColumns)) {
                        boolean conditionColumnsAreKeys = allKeyColumns(columns, i == 0 ? leftColumns : rightColumns);
                        SqlTable keyTable = null;
                        SqlTable limitedTable = null;
                        if (conditionColumnsAreKeys) {
                            keyTable = tables.get(i % 2);
                            limitedTable = tables.get((i + 1) % 2);
                        }
                        return setLimitTable(keyTable, limitedTable, rowLimit, replace);
                    } else {
                        replace = true;
                    }
                } else {
                    return noLimit();
                }
            } else {
                return noLimit();
            }
        }
        return noLimit();
    }

    /**
     * Only the first non-join WHERE filter is examined, and only through AND nodes. When it holds
     * an IN (SELECT ...) predicate that the planner has given no rank of its own but that is among
     * the Where operations, and whose left column maps to a column of one of the tables,
     * JOIN_SUBQUERY_FILTER_EXECUTION is thrown.
     */
    public void checkSubqueryFilter(List<SqlTable> tables, List<FilterNode> filters) throws JoinConversionException {
        if (tables.size() < 2) {
            return;
        }
        JoinColumnMapper columnMapper = this.joinPlanner.getColumnMapper();
        if (columnMapper == null) {
            return;
        }
        PredicateNode predicate = null;
        Iterator<FilterNode> it = filters.iterator();
        while (true) {
            if (it.hasNext()) {
                FilterNode filter = it.next();
                if (!filter.isJoinCondition() && filter.isWhereFilter()) {
                    predicate = findPredicate(filter);
                    break;
                }
            } else {
                break;
            }
        }
        if (predicate == null || !(predicate.getConditionNode() instanceof SqlConditionInSelect)) {
            return;
        }
        SqlConditionInSelect inSelect = (SqlConditionInSelect) predicate.getConditionNode();
        boolean notInWhere = !predicate.isContainedIn(this.statementContext.getOperations(OperationRank.Where));
        if (this.statementContext.rankOf(inSelect) != null || notInWhere) {
            return;
        }
        for (int i = 0; i < tables.size(); i++) {
            SqlTable sqlTable = tables.get(i);
            ExpressionNode left = predicate.getLeft();
            if ((left instanceof ColumnRef) && columnMapper.findMappedColumn((ColumnRef) left, sqlTable) != null) {
                throw new JoinConversionException(JoinConversionException.Reason.JOIN_SUBQUERY_FILTER_EXECUTION, new JoinSubqueryInfo(this.queryContext.getColumnMetadata(false), inSelect));
            }
        }
    }

    /**
     * Depth-first search through AND nodes, left side before right, for a predicate with a
     * subquery; an OR node or any other node type yields null.
     */
    private PredicateNode findPredicate(FilterNode filterNode) {
        if (filterNode instanceof PredicateNode) {
            if (((PredicateNode) filterNode).hasSubquery()) {
                return (PredicateNode) filterNode;
            }
            return null;
        } else if (filterNode instanceof LogicalNode) {
            LogicalNode logicalNode = (LogicalNode) filterNode;
            if (logicalNode.getOperator() != SqlLogicalOperator.And) {
                return null;
            }
            PredicateNode found = findPredicate(logicalNode.getLeft());
            return found != null ? found : findPredicate(logicalNode.getRight());
        } else {
            return null;
        }
    }
}
