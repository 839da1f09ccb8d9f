/*
 * Takes an evaluator's verdict on which parts of a parsed SQL statement the source can run and
 * files every unsupported element under an OperationRank. The pushdown level is the earliest rank
 * that holds an entry. applyEvaluationResult must run first. It fills the rank lists, ranks
 * elements by where they sit in the statement (through rankOf and nestingOf), marks a pushable
 * ORDER BY prefix and records time-span slicing tips per table alias. The canPush methods then
 * compare ranks with the level to decide which clauses go to the source. execute tries a fixed
 * chain of execution strategies and returns the first result set one of them produces.
 */
package CalvoRio;

import cdata.sql.IFunctionResolver;
import cdata.sql.IQueryEvaluationResult;
import cdata.sql.IResultSet;
import cdata.sql.ISqlCloneable;
import cdata.sql.NormalizationOption;
import cdata.sql.OperationRank;
import cdata.sql.ResultInfo;
import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlCondition;
import cdata.sql.SqlConditionExists;
import cdata.sql.SqlConditionInSelect;
import cdata.sql.SqlConditionNot;
import cdata.sql.SqlConstantColumn;
import cdata.sql.SqlCriteria;
import cdata.sql.SqlExpression;
import cdata.sql.SqlExpressionList;
import cdata.sql.SqlFormulaColumn;
import cdata.sql.SqlJoin;
import cdata.sql.SqlOperationExpression;
import cdata.sql.SqlOrderSpec;
import cdata.sql.SqlParser;
import cdata.sql.SqlQueryStatement;
import cdata.sql.SqlSelectStatement;
import cdata.sql.SqlSelectUnionStatement;
import cdata.sql.SqlStatement;
import cdata.sql.SqlSubQueryExpression;
import cdata.sql.SqlTable;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

public class QueryPushdownPlanner {

    /**
     * Keyword that tableKey puts in front of the keys kept in sliceTableKeys.
     */
    private static final String keySeparator = "&&&";

    private SqlStatement statement;

    /**
     * Unsupported elements grouped by the rank of the clause they block. A key that is present
     * still counts in lowerPushdownLevel even when its list is empty. applyEvaluationResult
     * replaces the whole map.
     */
    private Hashtable<OperationRank, List<Object>> unsupportedByRank = new Hashtable<OperationRank, List<Object>>();

    /**
     * Earliest rank the source cannot fully run: ranks ordered before it are pushed whole, and the
     * equal rank is pushed at most partially. It starts at Full and is only lowered by
     * lowerPushdownLevel, except that enableGroupingSlice may raise Where to Grouping.
     */
    private OperationRank pushdownLevel = OperationRank.Full;

    /**
     * True whenever the evaluator returned its own rank map, even an empty one. When false, the
     * planner builds the map itself and several canPush methods take a stricter path.
     */
    private boolean hasUnsupported;

    private ResultInfo resultInfo = ResultInfo.None;

    /**
     * True if the pushdown level was raised to grouping because the query can be sliced.
     */
    private boolean groupingPushed;

    /**
     * Execution tips from the evaluation result, keyed by tables and expressions.
     */
    private Hashtable<Object, Object> executionTips;

    /**
     * Time-span slicing tips keyed by tableKey(table, ""), which is "##" plus the lower-cased
     * alias. Stays null until a usable tip is registered.
     */
    private Hashtable<String, TimeSpanSlicing> tableEntries;

    private PlanContext nestedPlanner;

    private ExecOptions pushdownPolicy;
    private ConnectionSettings settings;

    private SqlParser parser;

    /**
     * True when at least one leading ORDER BY item comes before the first unsupported one.
     */
    private boolean orderByPartial;

    private final QueryLog context;

    /**
     * Pairs of tableKey strings built from a slicing tip's start and end names, stored in both
     * directions.
     */
    private Hashtable<String, String> aliasMap;
    /**
     * Keys tableKey(table, keySeparator) of the tables that got a usable slicing tip.
     */
    private HashSet<String> sliceTableKeys;

    /**
     * The statement is taken from the parser now, and applyEvaluationResult may later replace it
     * with a normalized one.
     */
    public QueryPushdownPlanner(SqlParser parser, ConnectionSettings settings, ExecOptions pushdownPolicy, QueryLog context) {
        statement = parser.getStatement();
        this.parser = parser;
        nestedPlanner = new PlanContext(settings, context);
        this.pushdownPolicy = pushdownPolicy;
        this.settings = settings;
        this.context = context;
    }

    /**
     * mergeTimestamp forces the Where marker into the rank map. This method also switches it on
     * when the evaluator gave no rank map and reported either no result info or a partial result
     * without an element list. The steps run in a fixed order, because each one reads the lists
     * left by the one before.
     */
    void applyEvaluationResult(IQueryEvaluationResult evaluationResult, boolean mergeTimestamp) throws Exception {
        unsupportedByRank = evaluationResult.getUnsupportedOperations();

        List<Object> unsupportedList = evaluationResult.getUnsupportedElements();
        resultInfo = evaluationResult.getResultInfo();

        // With slicing allowed the tips are kept for later lookups; otherwise they are used once
        // here and then dropped.
        if (isQuerySlicingAllowed()) {
            executionTips = evaluationResult.getExecutionTips();
        }
        else {
            Hashtable<Object, Object> executionTips = evaluationResult.getExecutionTips();
            List<Object> supportedWhere = unsupportedByRank != null ? unsupportedByRank.get(OperationRank.Where) : null;
            if (executionTips != null && (supportedWhere != null || unsupportedList != null)) {
                // A tip keyed by a criteria stands for that whole criteria. Any Where entry or
                // element-list entry that is identical to the criteria's right side is replaced by
                // the criteria itself, so for col IN (1,2) with a tip, the listed (1,2) becomes
                // the criteria col IN (1,2).
                for (Object tip : executionTips.keySet()) {
                    SqlExpression right = tip instanceof SqlCriteria ? ((SqlCriteria) tip).getRight() : null;
                    if (right != null) {
                        if (supportedWhere != null) {
                            for (int i = 0; i < supportedWhere.size(); i++) {
                                if (supportedWhere.get(i) == right) {
                                    supportedWhere.set(i, tip);
                                }
                            }
                        }

                        if (unsupportedList != null) {
                            for (int i = 0; i < unsupportedList.size(); i++) {
                                if (unsupportedList.get(i) == right) {
                                    unsupportedList.set(i, tip);
                                }
                            }
                        }
                    }
                }
            }
            // The local variable above shadows this field, so the field has to be cleared
            // explicitly.
            this.executionTips = null;
        }

        hasUnsupported = unsupportedByRank != null;

        if (!hasUnsupported) {
            unsupportedByRank = new Hashtable<OperationRank, List<Object>>();
            // With no rank map, a missing or partial result without an element list sets
            // mergeTimestamp. Otherwise an empty Offset entry is added, which lowers the level to
            // Offset unless a key ordered earlier also appears.
            if (resultInfo == ResultInfo.None ||
                    (resultInfo == ResultInfo.Partial && unsupportedList == null)) {
                mergeTimestamp = true;
            }
            else {
                unsupportedByRank.put(OperationRank.Offset, new ArrayList<Object>());
            }
        }

        // The marker is rankOf's Where sentinel, so the level drops to Where or an earlier rank
        // even though no real condition is listed.
        if (mergeTimestamp && !unsupportedByRank.containsKey(OperationRank.Where)) {
            List<Object> li = new ArrayList<Object>();
            li.add(QueryMarkers.whereMarker);
            unsupportedByRank.put(OperationRank.Where, li);
        }

        // Ensure the statement has a non-null table.
        if (statement.getTable() == null) {
            // rankOf walks the join chain of statement.getTable(), so a table must exist before
            // registerElements ranks anything.
            SqlParser.normalize(parser, settings, NormalizationOption.buildNormalizationOption(new String[]{"DummyTable"}));
            statement = parser.getStatement();
        }

        registerElements(unsupportedList);

        // Only the evaluator's own lists are rechecked: a select item or HAVING part that actually
        // sits in an earlier clause is also listed under that clause.
        if (hasUnsupported) {
            reclassify(OperationRank.SelectListItem);
            reclassify(OperationRank.Having);
        }

        // Constant select items are moved to the no-table select list rank.
        moveConstantSelectItems(statement.getColumns());

        // analyzeOrderBy may append further ORDER BY items to the existing OrderBy list.
        analyzeOrderBy();

        // The level is taken only after every list is filled, including the NoTableSelectListItem
        // key the constant-column step may have added.
        lowerPushdownLevel();

        // Must follow lowerPushdownLevel, since it tests the level computed there.
        enableGroupingSlice();

        registerTableEntries();
    }

    /**
     * A null list, as when the evaluator gave only ranks, adds nothing.
     */
    private void registerElements(List<Object> li) {
        if (li == null) {
            return;
        }

        for (Object element : li) {
            OperationRank rank = rankOf(element);
            addUnsupported(element, rank);
        }
    }

    /**
     * Constant columns leave the SelectListItem list and go under NoTableSelectListItem. The list
     * is rebuilt rather than having entries removed while it is being iterated.
     */
    private void moveConstantSelectItems(SqlCollection<SqlColumn> columnList) {
        List<Object> list = unsupportedByRank.get(OperationRank.SelectListItem);
        if (list != null) {
            List<Object> newList = new ArrayList<Object>();
            for (Object element : list) {
                if (element instanceof SqlConstantColumn) {
                    addUnsupported(element, OperationRank.NoTableSelectListItem);
                    continue;
                }
                newList.add(element);
            }

            unsupportedByRank.put(OperationRank.SelectListItem, newList);
        }
    }

    private void enableGroupingSlice() {
        if (getPushdownLevel() == OperationRank.Where && SlicedAggregateRewriter.canSlice(this)) {
            groupingPushed = true;
            pushdownLevel = OperationRank.Grouping;
        }
    }

    /**
     * Only acts when a SELECT has ORDER BY and the OrderBy list is non-empty. For ORDER BY a,
     * f(b), c with f(b) listed: a counts, f(b) fails, and both f(b) and c are filed, leaving a as
     * a pushable prefix.
     */
    private void analyzeOrderBy() {
        if (!(statement instanceof SqlSelectStatement)) {
            return;
        }

        SqlSelectStatement selectStatement = (SqlSelectStatement) statement;

        SqlCollection<SqlOrderSpec> orderBy = selectStatement.getOrderBy();
        if (orderBy == null || orderBy.size() == 0) {
            return;
        }

        List<Object> unsupportedAtLevel = getOperations(OperationRank.OrderBy);
        if (unsupportedAtLevel == null || unsupportedAtLevel.size() == 0) {
            return;
        }

        // i is incremented for each item checked and decremented again for the one that fails, so
        // it ends up counting the items before the first failure.
        int i = 0;

        boolean rest = true;

        for (SqlOrderSpec spec : orderBy) {

            if (!rest) {
                addUnsupported(spec, OperationRank.OrderBy);
                continue;
            }

            i++;

            SqlExpression orderExpr = spec.getExpr();

            for (Object u : unsupportedAtLevel) {

                // An item fails when it, its expression or anything nested in its expression is
                // listed. After the first failure every later item is filed too, so only a leading
                // prefix of the ordering stays pushable.
                if (spec == u || orderExpr == u || nestingOf(orderExpr, u) != NestingLevel.NotNested) {
                    rest = false;

                    // The item is not added a second time when it was itself the listed element.
                    if (spec != u) {
                        addUnsupported(spec, OperationRank.OrderBy);
                    }
                    i--;

                    // Leaving the inner loop at once matters: addUnsupported may just have
                    // appended to the list being iterated.
                    break;
                }
            }

        }

        orderByPartial = i > 0;
    }

    /**
     * Appends to the rank's list, creating the list on first use; duplicates are not checked.
     */
    public void addUnsupported(Object element, OperationRank operationRank) {

        List<Object> list = getOperations(operationRank);

        if (list == null) {
            list = new ArrayList<Object>();
            unsupportedByRank.put(operationRank, list);
        }

        list.add(element);
    }

    /**
     * Finds the earliest-ordered rank present as a key, empty lists included, and lowers
     * pushdownLevel to it. It never raises the level.
     */
    private void lowerPushdownLevel() {

        OperationRank level = OperationRank.Full;

        for (OperationRank irank : unsupportedByRank.keySet()) {
            if (level.compareTo(irank) > 0) {
                level = irank;
            }
        }

        if (pushdownLevel.compareTo(level) > 0) {
            pushdownLevel = level;
        }
    }

    private static String buildKey(String keyword, String table) {

        if (keyword == null) {
            keyword = "";
        }
        if (table == null) {
            table = "";
        }

        return keyword.toLowerCase() + "#" + table.toLowerCase();
    }

    /**
     * Runs only when tips were kept, which needs slicing to be allowed. A SqlTable tip whose value
     * is a TimeSpanSlicing with both names set is linked to its table, stored under its entry key
     * and marked as sliced; a tip with either name null or empty is skipped. Example: alias Orders
     * with names From and To gives entry key ##orders, slice key &&&##orders and the alias pair
     * from##orders / to##orders.
     */
    private void registerTableEntries() {
        if (executionTips == null) {
            return;
        }

        for (Object x : executionTips.keySet()) {
            if (x instanceof SqlTable) {
                Object y = executionTips.get(x);
                if (y instanceof TimeSpanSlicing) {
                    TimeSpanSlicing entry = (TimeSpanSlicing) y;

                    if (NameUtils.isNullOrEmpty(entry.getStartName()) ||
                            NameUtils.isNullOrEmpty(entry.getEndName())) {
                        continue;
                    }

                    SqlTable table = (SqlTable) x;

                    recordAliasPair(table, entry.getStartName(), entry.getEndName());

                    entry.setTable(table);

                    if (tableEntries == null) {
                        tableEntries = new Hashtable<String, TimeSpanSlicing>();
                    }

                    tableEntries.put(tableKey(table, ""), entry);

                    if (sliceTableKeys == null) {
                        sliceTableKeys = new HashSet<String>();
                    }

                    sliceTableKeys.add(tableKey(table, keySeparator));
                }
            }
        }
    }

    /**
     * Checks run in a fixed order and the first match wins, so an element inside WHERE ranks Where
     * even if it also appears elsewhere. Containment is decided by nestingOf: an Aggregated hit in
     * HAVING, the select list or ORDER BY ranks Grouping, while a plain hit ranks as that clause.
     * A SqlOperationExpression found in none of WHERE, HAVING or a join ranks None before the
     * select list is searched, and anything unmatched also ranks None.
     */
    private OperationRank rankOf(Object element) {

        if (element == QueryMarkers.whereMarker) {
            return OperationRank.Where;
        }
        else if (element == QueryMarkers.groupingMarker) {
            return OperationRank.Grouping;
        }

        NestingLevel nesting = nestingOf(statement.getCriteria(), element);

        if (nesting != NestingLevel.NotNested) {
            return OperationRank.Where;
        }

        if (statement instanceof SqlSelectStatement) {
            nesting = nestingOf(((SqlSelectStatement) statement).getHavingClause(), element);

            if (nesting != NestingLevel.NotNested) {
                return nesting == NestingLevel.Nested ? OperationRank.Having : OperationRank.Grouping;
            }
        }

        if (element instanceof SqlSubQueryExpression ||
                element instanceof SqlConditionExists ||
                element instanceof SqlConditionInSelect) {
            return OperationRank.SubSelect;
        }

        if (element instanceof SqlJoin) {
            return OperationRank.Join;
        }

        // Follows the chain through each join's table, starting from the statement's table, which
        // must be non-null.
        for (SqlJoin join = statement.getTable().getJoin(); join != null; join = join.getTable().getJoin()) {
            nesting = nestingOf(join.getCondition(), element);
            if (nesting != NestingLevel.NotNested) {
                return OperationRank.Join;
            }
        }

        if (element instanceof SqlOperationExpression) {
            return OperationRank.None;
        }

        if (element instanceof SqlExpression) {
            for (SqlExpression column : statement.getColumns()) {
                nesting = nestingOf(column, element);
                if (nesting != NestingLevel.NotNested) {
                    return nesting == NestingLevel.Nested ? OperationRank.SelectListItem : OperationRank.Grouping;
                }
            }
        }

        if (element instanceof SqlOrderSpec) {
            return OperationRank.OrderBy;
        }
        else if (statement instanceof SqlSelectStatement) {
            if (((SqlSelectStatement) statement).getLimitExpr() == element) {
                return OperationRank.Limit;
            }
            else if (((SqlSelectStatement) statement).getOffsetExpr() == element) {
                return OperationRank.Offset;
            }

            nesting = nestingInOrderBy(((SqlSelectStatement) statement).getOrderBy(), element);

            if (nesting != NestingLevel.NotNested) {
                return nesting == NestingLevel.Nested ? OperationRank.OrderBy : OperationRank.Grouping;
            }

            SqlCollection<SqlExpression> groupingAttr = ((SqlSelectStatement) statement).getGroupBy();
            if (groupingAttr != null) {
                for (SqlExpression exp : groupingAttr) {
                    if (nestingOf(exp, element) != NestingLevel.NotNested) {
                        return OperationRank.Grouping;
                    }
                }
            }
        }

        if (statement instanceof SqlSelectUnionStatement) {
            if (((SqlSelectUnionStatement) statement).getLimitExpr() == element) {
                return OperationRank.Limit;
            }
            else if (((SqlSelectUnionStatement) statement).getOffsetExpr() == element) {
                return OperationRank.Offset;
            }

            nesting = nestingInOrderBy(((SqlSelectUnionStatement) statement).getOrderBy(), element);

            if (nesting != NestingLevel.NotNested) {
                return nesting == NestingLevel.Nested ? OperationRank.OrderBy : OperationRank.Grouping;
            }
        }

        return OperationRank.None;
    }

    /**
     * Each listed element is also filed under the rank rankOf gives it when that rank orders
     * before the current one, and it stays in its original list. The new rank always differs from
     * the one being iterated, so the loop never appends to its own list.
     */
    private void reclassify(OperationRank operationRank) {
        List<Object> list = unsupportedByRank.get(operationRank);
        if (list == null) {
            return;
        }

        for (Object element : list) {
            OperationRank newOperationRank = rankOf(element);
            if (operationRank.compareTo(newOperationRank) > 0) {
                addUnsupported(element, newOperationRank);
            }
        }
    }

    /**
     * Returns the first non-NotNested result among the ORDER BY expressions; a null ordering gives
     * NotNested.
     */
    private NestingLevel nestingInOrderBy(SqlCollection<SqlOrderSpec> orderBy, Object element) {
        if (orderBy != null) {
            for (SqlOrderSpec spec : orderBy) {
                NestingLevel nesting = nestingOf(spec.getExpr(), element);
                if (nesting != NestingLevel.NotNested) {
                    return nesting;
                }
            }
        }
        return NestingLevel.NotNested;
    }

    private StrategyResult runStrategy(ExecutionStrategy strategy, QueryConnector conn) throws Exception {
        return strategy.execute(conn);
    }

    private void release(StrategyResult r) {
    }

    /**
     * How far a clause at a given rank may be pushed relative to pushdownLevel, as decided by
     * allowance.
     */
    public enum Allowance {
        Forbidden,

        AllowedPartially,

        Allowed,
    }

    /**
     * Ranks ordered before the level are Allowed and ranks after it are Forbidden. At the level
     * itself, a clause is AllowedPartially only when its list exists, is non-empty and the rank is
     * not Limit or Offset; every other case there is Forbidden. Example: with level OrderBy and
     * one listed item, allowance(OrderBy) is AllowedPartially.
     */
    private Allowance allowance(OperationRank operationRank) {

        if (pushdownLevel.compareTo(operationRank) == 0) {
            List<Object> list = getOperations(operationRank);
            if (list == null) {
                return Allowance.Forbidden;
            }
            else if (list.size() > 0 &&
                    operationRank != OperationRank.Limit &&
                    operationRank != OperationRank.Offset) {
                return Allowance.AllowedPartially;
            }
            else {
                return Allowance.Forbidden;
            }
        } else {
            return pushdownLevel.compareTo(operationRank) > 0 ? Allowance.Allowed : Allowance.Forbidden;
        }
    }

    /**
     * Limit or Offset is pushable when its rank is ordered before the level and the statement is
     * not DISTINCT. Otherwise it requires
     * no elements of its own, the level exactly Where, and a non-empty Where list. Every Where
     * element must be a subquery expression, or an expression list that is the right side of a
     * criteria carrying a ListCriteriaTip. The Where marker alone makes the result false.
     */
    private boolean isLimitOffsetPushable(OperationRank operationRank) {

        if (operationRank != OperationRank.Offset && operationRank != OperationRank.Limit) {
            return false;
        }

        if (pushdownLevel.compareTo(operationRank) > 0) {
            // DISTINCT, which the per-table queries leave to the engine, comes before LIMIT and OFFSET
            return !(statement instanceof SqlQueryStatement && ((SqlQueryStatement) statement).isDistinct());
        }

        List<Object> ops = getOperations(operationRank);
        if (ops != null && ops.size() > 0) {
            return false;
        }

        if (pushdownLevel.compareTo(OperationRank.Where) != 0) {
            return false;
        }

        ops = getOperations(OperationRank.Where);

        if (ops == null || ops.size() == 0) {
            return false;
        }

        for(Object op : ops) {
            if (op instanceof SqlSubQueryExpression) {
                continue;
            }
            if (op instanceof SqlExpressionList){
                // Without tips, as when slicing is disallowed, no value list can be matched.
                if (executionTips == null) {
                    return false;
                }

                boolean found = false;

                for (Object d : executionTips.keySet()) {
                    if (d instanceof SqlCriteria && executionTips.get(d) instanceof ListCriteriaTip) {
                        SqlCriteria criteria = (SqlCriteria) d;
                        // The match is by identity against the criteria's right side.
                        if (criteria.getRight() == op) {
                            found = true;
                            break;
                        }
                    }
                }

                if (!found) {
                    return false;
                }

                continue;
            }

            return false;
        }

        return true;
    }

    /**
     * Builds the lower-cased keyword + "##" + alias. Only the alias names the table here, so two
     * tables sharing an alias share their keys.
     */
    private String tableKey(SqlTable table, String keyword) {
        return (keyword + "##" + table.getAlias()).toLowerCase();
    }

    /**
     * Links the two names for this table in both directions; names that are equal ignoring case
     * are not stored.
     */
    private void recordAliasPair(SqlTable table, String t1, String t2) {
        if (NameUtils.equalsIgnoreCaseNullSafe(t1, t2)) {
            return;
        }

        String key1 = tableKey(table, t1);
        String key2 = tableKey(table, t2);

        if (aliasMap == null) {
            aliasMap = new Hashtable<String, String>();
        }

        aliasMap.put(key1, key2);
        aliasMap.put(key2, key1);
    }

    /**
     * A table with a usable slicing tip counts as sliced; for any other table the policy default
     * decides.
     */
    public boolean isSliced(SqlTable table) {

        if (sliceTableKeys != null) {
            if (sliceTableKeys.contains(tableKey(table, keySeparator))) {
                return true;
            }
        }

        return pushdownPolicy.isSlicedByDefault();
    }

    /**
     * When no pair was ever recorded the result is false, even for equal aliases, because that
     * check comes first. Otherwise equal aliases are true. Different aliases are true only when
     * the table has a slicing tip and the two were recorded as its start and end names. With
     * From/To recorded for Orders, ("to", "FROM") gives key to##orders mapped to from##orders, so
     * the result is true.
     */
    public boolean sameTableAliases(SqlTable table, String alias, String altAlias) {

        if (aliasMap == null) {
            return false;
        }

        if (NameUtils.equalsIgnoreCaseNullSafe(alias, altAlias)) {
            return true;
        }

        if (sliceTableKeys == null) {
            return false;
        }

        if (!sliceTableKeys.contains(tableKey(table, keySeparator))) {
            return false;
        }

        String key1 = tableKey(table, alias);
        String key2 = tableKey(table, altAlias);

        // The alias map holds both directions, so either lookup is enough.
        return (aliasMap.containsKey(key1) && NameUtils.equalsIgnoreCaseNullSafe(aliasMap.get(key1), key2))
                || (aliasMap.containsKey(key2) && NameUtils.equalsIgnoreCaseNullSafe(aliasMap.get(key2), key1));
    }

    /**
     * Searches e for element by identity. A direct hit is Aggregated when e is itself an aggregate
     * function call, and Nested otherwise. A hit inside an aggregate's parameters becomes
     * Aggregated, so element x gives Aggregated in SUM(x + 1) but Nested in x + 1. Left sides are
     * searched before right sides. A subquery matches only when its query object is the element,
     * and its contents are not searched.
     */
    public static NestingLevel nestingOf(SqlExpression e, Object element) {

        if (e == null) {
            return NestingLevel.NotNested;
        }

        if (element == e) {
            boolean aggregate = e instanceof SqlFormulaColumn
                    && SelectBinder.isAggregateFunction(((SqlFormulaColumn) e).getColumnName());
            return aggregate ? NestingLevel.Aggregated : NestingLevel.Nested;
        }

        if (e instanceof SqlCondition) {
            SqlCondition cond = (SqlCondition) e;
            NestingLevel nesting = nestingOf(cond.getLeft(), element);
            if (nesting != NestingLevel.NotNested) {
                return nesting;
            }
            return nestingOf(cond.getRight(), element);
        }

        else if (e instanceof SqlCriteria) {
            SqlCriteria crit = (SqlCriteria) e;
            NestingLevel nesting = nestingOf(crit.getLeft(), element);
            if (nesting != NestingLevel.NotNested) {
                return nesting;
            }
            return nestingOf(crit.getRight(), element);
        }

        else if (e instanceof SqlConditionNot) {
            return nestingOf(((SqlConditionNot) e).getCondition(), element);
        }

        else if (e instanceof SqlSubQueryExpression) {
            if (((SqlSubQueryExpression) e).getQuery() == element) {
                return NestingLevel.Nested;
            }
        }

        else if (e instanceof SqlFormulaColumn) {
            SqlFormulaColumn column = (SqlFormulaColumn) e;
            boolean aggregate = SelectBinder.isAggregateFunction(column.getColumnName());
            for (SqlExpression expr: column.getParameters()) {
                NestingLevel nesting = nestingOf(expr, element);
                if (nesting != NestingLevel.NotNested) {
                    return aggregate ? NestingLevel.Aggregated : nesting;
                }
            }
        }

        else if (e instanceof SqlOperationExpression) {
            SqlOperationExpression column = (SqlOperationExpression) e;

            NestingLevel nesting = nestingOf(column.getLeft(), element);
            if (nesting != NestingLevel.NotNested) {
                return nesting;
            }

            nesting = nestingOf(column.getRight(), element);
            if (nesting != NestingLevel.NotNested) {
                return nesting;
            }
        }

        return NestingLevel.NotNested;
    }

    public boolean hasUnsupportedOperations() {
        return hasUnsupported;
    }

    /**
     * Without an evaluator rank map, LIMIT is pushed only for a partial result with no Limit
     * entries and an offset of zero or less. With a rank map, the Limit rules of
     * isLimitOffsetPushable apply and offset is ignored.
     */
    public boolean canPushLimit(int offset) {
        if (!hasUnsupported) {
            List<Object> l = getOperations(OperationRank.Limit);
            return (l == null || l.size() == 0) && resultInfo == ResultInfo.Partial && offset <= 0;
        }
        else {
            return isLimitOffsetPushable(OperationRank.Limit);
        }
    }

    /**
     * Always false without an evaluator rank map; otherwise select items must rank before the
     * level.
     */
    public boolean canPushSelectList() {
        if (!hasUnsupported) {
            return false;
        }
        return allowance(OperationRank.SelectListItem) == Allowance.Allowed;
    }

    public boolean canPushOffset() {
        if (!hasUnsupported) {
            return false;
        }
        return isLimitOffsetPushable(OperationRank.Offset);
    }

    /**
     * limiting tells whether a row limit applies; when it does, a pushable ORDER BY prefix is
     * enough. The checks run in order and the first decisive one wins. They are: the
     * DisablePushingOrderBy setting, ORDER BY ranked before the level, then rejection for missing
     * result info, a forbidden WHERE, unsupported ORDER BY items not covered by a partial prefix,
     * and any Grouping, Having or Join entry.
     */
    public boolean canPushOrderBy(boolean limiting) {

        if (settings.getBoolean("DisablePushingOrderBy", false)) {
            return false;
        }

        if (allowance(OperationRank.OrderBy) == Allowance.Allowed) {
            return true;
        }

        if (resultInfo == ResultInfo.None) {
            return false;
        }

        if (allowance(OperationRank.Where) == Allowance.Forbidden) {
            return false;
        }

        List<Object> list = getOperations(OperationRank.OrderBy);

        if (list != null && list.size() > 0 && (!limiting || !orderByPartial)) {
            return false;
        }

        list = getOperations(OperationRank.Grouping);
        if (list != null && list.size() > 0) {
            return false;
        }

        list = getOperations(OperationRank.Having);
        if (list != null && list.size() > 0) {
            return false;
        }

        list = getOperations(OperationRank.Join);
        if (list != null && list.size() > 0) {
            return false;
        }

        // Under a limit, a partial ordering of a join is kept only when the table is a nested join
        // table with no further join and its alias starts with this fixed prefix.
        if (limiting && orderByPartial && statement.isJoinQuery()) {
            boolean nestedJoinWithNoColumns = statement.getTable().isNestedJoinTable() &&
                    !statement.getTable().hasJoin() &&
                    statement.getTable().getAlias().startsWith("mj1234567890");

            if (!nestedJoinWithNoColumns) {
                return false;
            }
        }

        // With an evaluator rank map, passing the checks above is enough.
        if (hasUnsupported) {
            return true;
        }

        // Without one, only a plain single-table SELECT with ORDER BY and no GROUP BY or HAVING
        // qualifies, and only when its LIMIT or OFFSET is itself listed under its rank.
        if (!(statement instanceof SqlSelectStatement)) {
            return false;
        }

        SqlSelectStatement select = (SqlSelectStatement) statement;

        if (select.isJoinQuery()) {
            return false;
        }

        if (select.getHavingClause() != null) {
            return false;
        }

        SqlCollection<SqlExpression> grouping = select.getGroupBy();

        if (grouping != null && grouping.size() > 0) {
            return false;
        }

        SqlCollection<SqlOrderSpec> ordering = select.getOrderBy();

        if (ordering == null || ordering.size() == 0) {
            return false;
        }

        if (select.getLimitExpr() != null) {
            list = getOperations(OperationRank.Limit);
            if (list != null && list.size() > 0) {
                return true;
            }
        }

        if (select.getOffsetExpr() != null) {
            list = getOperations(OperationRank.Offset);
            if (list != null && list.size() > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * WHERE is pushed unless the level orders before Where, or equals Where while the Where list
     * is missing or empty.
     */
    public boolean canPushWhere() {
        return allowance(OperationRank.Where) != Allowance.Forbidden;
    }

    /**
     * Returns null when the rank has no key, which callers must tell apart from an empty list.
     */
    public List<Object> getOperations(OperationRank rank) {
        return unsupportedByRank.containsKey(rank) ? unsupportedByRank.get(rank) : null;
    }

    /**
     * Flattens every list into a new list in the table's enumeration order, not in rank order; an
     * element filed under two ranks appears twice.
     */
    public List<Object> getAllOperations() {
        List<Object> unsup = new ArrayList<Object>();

        for (Enumeration<OperationRank> keys = unsupportedByRank.keys(); keys.hasMoreElements(); ) {
            OperationRank key = keys.nextElement();
            List<Object> l = unsupportedByRank.get(key);
            if (l != null) {
                for (int i=0; i<l.size(); i++) {
                    unsup.add(l.get(i));
                }
            }
        }

        return unsup;
    }

    public ResultInfo getResultInfo() {
        return resultInfo;
    }

    /**
     * May be the normalized statement that applyEvaluationResult put in place.
     */
    public SqlStatement getStatement2() { return statement; }

    /**
     * The statement as a SELECT, or null for a UNION or any other statement.
     */
    public SqlSelectStatement getSelectStatement() {
        return statement instanceof SqlSelectStatement ? (SqlSelectStatement) statement : null;
    }

    /**
     * The elements listed under SubSelect, or null when that rank has no entry.
     */
    public List<Object> getSubqueryOperations() {
        return getOperations(OperationRank.SubSelect);
    }

    /**
     * The lowest rank under which the element itself is listed, matched by identity, or null when
     * no list holds it. Unlike the private rankOf, this does not place the element in the query.
     */
    public OperationRank rankOf(SqlConditionInSelect element) {
        for (OperationRank rank : OperationRank.values()) {
            List<Object> list = getOperations(rank);
            if (list != null) {
                for (Object listed : list) {
                    if (listed == element) {
                        return rank;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The execution tips, whose SqlCriteria keys are the criteria handled by a tip; null when
     * slicing is disallowed.
     */
    public Hashtable<Object, Object> getPushedCriteria() {
        return executionTips;
    }

    public OperationRank getPushdownLevel() {
        return pushdownLevel;
    }

    /**
     * Tries the context, direct, rewrite, interpreted and emulated strategies in that order and
     * returns the first non-null result, capped at maxRows. When unsupported parts exist and the
     * statement is composite, a composite strategy comes next. With no evaluator rank map and a
     * level other than NoTableSelectListItem, the method returns null. Otherwise a nested pushdown
     * context built from this planner makes the last attempt, and if that fails too the result is
     * null.
     */
    public IResultSet execute(QueryDefinition queryDefinition, int maxRows, QueryConnector conn, ConnectionSettings connection) throws Exception {

        StrategyResult r = null;

        try {
            // The function resolver comes from the connection passed in, not from the planner's
            // own settings field.
            IFunctionResolver functionResolver = connection.getFunctionResolver(queryDefinition.getQuery().getQuery().getSelect());

            ExecutionStrategy strategy = new ContextStrategy(new PushdownContext(this), queryDefinition, functionResolver);
            r = runStrategy(strategy, conn);
            if (r != null) {
                return r.getResultSet(maxRows);
            }

            strategy = new DirectStrategy(queryDefinition, functionResolver);
            r = runStrategy(strategy, conn);
            if (r != null) {
                return r.getResultSet(maxRows);
            }

            strategy = new RewriteStrategy(queryDefinition, functionResolver);
            r = runStrategy(strategy, conn);
            if (r != null) {
                return r.getResultSet(maxRows);
            }

            strategy = new InterpretedStrategy(queryDefinition, functionResolver);
            r = runStrategy(strategy, conn);
            if (r != null) {
                return r.getResultSet(maxRows);
            }

            strategy = new EmulatedStrategy(queryDefinition, functionResolver);
            r = runStrategy(strategy, conn);
            if (r != null) {
                return r.getResultSet(maxRows);
            }

            if (hasUnsupported) {
                SqlStatement statement = queryDefinition.getQuery().getQuery().getStatement();
                if (statement instanceof CompositeStatement) {
                    if (statement instanceof CompositeSelectStatement) {
                        strategy = new CompositeSelectStrategy(queryDefinition, functionResolver, this);
                    }
                    else {
                        strategy = new CompositeStatementStrategy(queryDefinition, functionResolver, this);
                    }
                    r = runStrategy(strategy, conn);
                    if (r != null) {
                        return r.getResultSet(maxRows);
                    }
                }
            }

            if (!hasUnsupported && pushdownLevel != OperationRank.NoTableSelectListItem) {
                return null;
            }

            NestedPushdownContext pushdownContext = NestedPushdownContext.create(this);
            strategy = new ContextStrategy(pushdownContext, queryDefinition, functionResolver);
            r = runStrategy(strategy, conn);
            if (r == null) {
                return null;
            }

            return r.getResultSet(maxRows);

        } finally {
            release(r);
        }
    }

    /**
     * Reads AllowQuerySlicing from the settings with a default of true.
     */
    public boolean isQuerySlicingAllowed() {
        return settings.getBoolean("AllowQuerySlicing", true);
    }

    /**
     * Returns null when the tips were dropped or the item has no tip.
     */
    public Object getExecutionTip(ISqlCloneable item) {
        if (executionTips != null && executionTips.containsKey(item)) {
            return executionTips.get(item);
        }

        return null;
    }

    public Hashtable<Object, Object> getExecutionTips() {
        return executionTips;
    }

    /**
     * Looks the table up by alias alone, using the same key registerTableEntries stored under.
     */
    public TimeSpanSlicing getTableEntry(SqlTable table) {
        if (tableEntries == null) {
            return null;
        }
        String key = tableKey(table, "");
        return tableEntries.containsKey(key) ? tableEntries.get(key) : null;
    }

    /**
     * Builds a fresh list on each call, or returns null when no entry was registered.
     */
    public List<TimeSpanSlicing> getTableEntries() {
        return tableEntries == null ? null : new ArrayList<TimeSpanSlicing>(tableEntries.values());
    }

    public PlanContext getEvaluator() {
        return nestedPlanner;
    }

    public ExecOptions getPushdownPolicy() {
        return pushdownPolicy;
    }

    public ConnectionSettings getConnection() {
        return settings;
    }

    public QueryLog getContext() {
        return context;
    }

    public boolean getGroupingPushed() {
        return groupingPushed;
    }

    /**
     * Result of nestingOf: NotNested when absent, Nested when found outside any aggregate,
     * Aggregated when found inside or as an aggregate call.
     */
    public enum NestingLevel {
        NotNested,
        Nested,
        Aggregated,
    }

}
