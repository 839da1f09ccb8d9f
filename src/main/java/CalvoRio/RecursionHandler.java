package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.ErrorRecord;
import cdata.sql.INextPageWatcher;
import cdata.sql.IResultSet;
import cdata.sql.JoinType;
import cdata.sql.SortOrder;
import cdata.sql.SqlBuilder;
import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlExpression;
import cdata.sql.SqlFormulaColumn;
import cdata.sql.SqlGeneralColumn;
import cdata.sql.SqlJoin;
import cdata.sql.SqlOperationExpression;
import cdata.sql.SqlOrderSpec;
import cdata.sql.SqlQueryStatement;
import cdata.sql.SqlSelectStatement;
import cdata.sql.SqlTable;
import cdata.sql.SqlValue;
import cdata.sql.SqlWildcardColumn;

import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The decomposition executor: runs a SELECT the sources can take only in part. The statement is
 * bound with SelectBinder into the node tree, the PushdownPlanner plans the per-table queries, and
 * each source table becomes an operand through the engine's createJoin (a PushdownResultSet that
 * sends its table's query back through the connector). The operands are joined here, then the
 * WHERE, grouping and aggregates, HAVING, ORDER BY, DISTINCT, OFFSET and LIMIT are applied and the
 * select list is evaluated per row. A set operation (UNION, INTERSECT, EXCEPT) is one operand. The
 * handler is itself the result set of the query.
 */
public class RecursionHandler implements IResultSet {
    private final ExecModel model;
    private QueryContext queryContext;
    private final List<JoinNode> operands = new ArrayList<JoinNode>();
    private final List<int[]> operandSpans = new ArrayList<int[]>();
    private ColumnInfo[] metadata = new ColumnInfo[0];
    private final List<List<Object>> rows = new ArrayList<List<Object>>();
    private ResultSetFactory.RowsResultSet view;

    public RecursionHandler(ExecModel model) {
        this.model = model;
    }

    /**
     * Binds, plans and runs the definition's query; the rows are read here, so a join conversion
     * the planner signals is thrown from this call. style is the engine's read mode (2: schema
     * only, no rows).
     */
    public void execute(QueryDefinition definition, int style, QueryPushdownPlanner plan) throws Exception {
        SqlQueryStatement query = definition.getQuery().getQuery().getSelect();
        queryContext = new QueryContext(model.getConnection(), definition);
        queryContext.setQueryPlanner(plan);
        if (!(query instanceof SqlSelectStatement)) {
            // A set operation is read whole as one operand
            queryContext.setSchemaOnly(style == 2);
            JoinNode node = model.createJoin(query, queryContext, null, JoinType.NONE);
            operands.add(node);
            metadata = node.getMetadata();
            if (style == 2) {
                finish(new ArrayList<Object[]>(), null, false, -1, -1);
                return;
            }
            List<Object[]> all = readOperand(node, metadata.length);
            List<Integer> order = null;
            if (query.getOrderBy() != null && query.getOrderBy().size() > 0) {
                order = sortPermutation(unionSortKeys(query.getOrderBy(), all), new ArrayList<SqlOrderSpec>(query.getOrderBy()));
            }
            finish(all, order, query.isDistinct(), query.getOffset(), query.getLimit());
            return;
        }
        SqlSelectStatement select = (SqlSelectStatement) query;
        SelectBinder binder = new SelectBinder(queryContext, model, select, null);
        BindResult bound = binder.bind();
        queryContext.setBindResult(bound);

        // The tables of the FROM chain, each with the join that brings it in
        List<SqlTable> tables = new ArrayList<SqlTable>();
        for (SqlTable table = bound.getTable(); table != null; table = table.getJoin() == null ? null : table.getJoin().getTable()) {
            tables.add(table);
        }
        Clauses clauses = new Clauses(select, bound);
        queryContext.setSourceTables(tables);
        queryContext.setFilters(clauses.filters);

        PushdownPlanner pushdown = new PushdownPlanner(bound.getLimit(), bound.getOffset(), queryContext);
        pushdown.plan(clauses.filters, tables, createColumnResolver(select));
        pushdown.checkSubqueryFilter(tables, clauses.filters);
        queryContext.setPushdownPlanner(pushdown);
        queryContext.setSchemaOnly(style == 2);

        // The per-table queries of the plain tables: the columns bound to the table and the
        // clauses the planner pushes for it alone (the planner may take ORDER BY nodes out of
        // the list it is given, so each table gets a copy).
        int pushedOffset = -1;
        for (SqlTable table : tables) {
            if (table.isSourceTable() && table.getNestedJoin() == null && table.getQuery() == null
                    && table.getPivot() == null && !table.isFunctionValueTable()) {
                PushdownPlanner.PushdownResult pushed = pushdown.buildPushdown(new ArrayList<FilterNode>(clauses.filters), null,
                        Collections.singletonList(table), table, new ArrayList<FilterNode>(), null, false);
                queryContext.setPlannedQueries(table, clauses.tableQueries(table, pushed.getStatements()), false, pushed.isAlwaysFalse());
                if (tables.size() == 1) {
                    pushedOffset = pushed.getOffset();
                }
            }
        }

        // One operand per table, typed by the join that brings it in; the first table is brought
        // in by none.
        int width = 0;
        for (int i = 0; i < tables.size(); i++) {
            SqlTable table = tables.get(i);
            JoinType joinType = i > 0 ? tables.get(i - 1).getJoin().getJoinType() : JoinType.NONE;
            JoinNode node = model.createJoin(select, queryContext, table, joinType);
            operands.add(node);
            int count = node.getMetadata().length;
            operandSpans.add(new int[] { width, count });
            width += count;
        }
        clauses.placeColumns(width);
        clauses.bind(queryContext);
        if (style == 2) {
            // Schema only: the metadata of the select list, no rows
            metadata = clauses.describe(new ArrayList<Object[]>());
            finish(new ArrayList<Object[]>(), null, false, -1, -1);
            return;
        }

        List<Object[]> joined = joinOperands(tables, clauses);
        List<Object[]> filtered = new ArrayList<Object[]>();
        for (Object[] row : joined) {
            if (clauses.where == null || isTrue(clauses.where.evaluate(toBuffer(row)))) {
                filtered.add(row);
            }
        }

        List<Object[]> evaluated;
        if (clauses.isGrouped()) {
            evaluated = clauses.group(filtered, width);
        } else {
            evaluated = filtered;
        }
        List<Object[]> out = new ArrayList<Object[]>();
        List<Object[]> keys = new ArrayList<Object[]>();
        for (Object[] row : evaluated) {
            out.add(clauses.project(row));
            keys.add(clauses.sortKey(row));
        }
        metadata = clauses.describe(out);
        // An OFFSET the single table's query took is not applied again
        int offset = pushedOffset > 0 ? -1 : bound.getOffset();
        finish(out, clauses.orderSpecs.isEmpty() ? null : sortPermutation(keys, clauses.orderSpecs), select.isDistinct(), offset, bound.getLimit());
    }

    /**
     * The ORDER BY values of a set operation's rows: an item is a position in the select list or
     * the name of a result column.
     */
    private List<Object[]> unionSortKeys(SqlCollection<SqlOrderSpec> specs, List<Object[]> all) throws Exception {
        int[] columns = new int[specs.size()];
        for (int k = 0; k < columns.length; k++) {
            SqlExpression expr = specs.get(k).getExpr();
            columns[k] = -1;
            if (expr instanceof SqlColumn && !(expr.isEvaluatable())) {
                String name = ((SqlColumn) expr).getColumnName();
                for (int i = 0; i < metadata.length && columns[k] < 0; i++) {
                    if (StringUtil2.areEqual(name, metadata[i].getColumnAlias(), true) || StringUtil2.areEqual(name, metadata[i].getColumnName(), true)) {
                        columns[k] = i;
                    }
                }
            } else if (expr != null && expr.isEvaluatable()) {
                SqlValue value = expr.evaluate();
                columns[k] = value == null ? -1 : value.getValueAsInt(0) - 1;
            }
            if (columns[k] < 0 || columns[k] >= metadata.length) {
                throw ErrorFactory.createException(new ErrorRecord(393217, "ORDER BY items must appear in the select list if the statement contains a UNION, INTERSECT or EXCEPT operator."));
            }
        }
        List<Object[]> keys = new ArrayList<Object[]>();
        for (Object[] row : all) {
            Object[] key = new Object[columns.length];
            for (int k = 0; k < columns.length; k++) {
                key[k] = row[columns[k]];
            }
            keys.add(key);
        }
        return keys;
    }

    /**
     * The column metadata the planner reads for the statement's tables: the connection's table map
     * when it has one.
     */
    private ColumnInfoResolver createColumnResolver(SqlSelectStatement select) throws Exception {
        ConnectionSettings settings = model.getConnection();
        Hashtable<String, ColumnLookup> lookups = new Hashtable<String, ColumnLookup>();
        if (settings instanceof ConnectionContext) {
            Hashtable<String, ColumnInfoListBuilder> map = ((ConnectionContext) settings).getTableInfoMap(select);
            if (map != null) {
                lookups.putAll(map);
            }
        }
        return new ColumnInfoResolver(settings, select, lookups, true);
    }

    private List<Object[]> readOperand(JoinNode node, int count) throws Exception {
        List<Object[]> result = new ArrayList<Object[]>();
        node.absolute(-1);
        while (node.next()) {
            Object[] row = new Object[count];
            for (int i = 0; i < count; i++) {
                row[i] = node.getValue(i);
            }
            result.add(row);
        }
        return result;
    }

    /**
     * Joins the operands left to right by nested loops. An ON condition sees its own table and
     * those to its left. LEFT and FULL keep unmatched left rows, RIGHT and FULL unmatched right
     * rows, with NULLs for the other side; a semi join keeps each left row once when it has a
     * match, an anti join when it has none.
     */
    private List<Object[]> joinOperands(List<SqlTable> tables, Clauses clauses) throws Exception {
        List<Object[]> current = readOperand(operands.get(0), operandSpans.get(0)[1]);
        for (int i = 1; i < operands.size(); i++) {
            int[] span = operandSpans.get(i);
            SqlJoin join = tables.get(i - 1).getJoin();
            JoinType type = join.getJoinType();
            ExpressionNode on = clauses.joinConditions.get(join);
            List<Object[]> right = readOperand(operands.get(i), span[1]);
            boolean[] rightMatched = new boolean[right.size()];
            List<Object[]> result = new ArrayList<Object[]>();
            for (Object[] left : current) {
                boolean matched = false;
                for (int r = 0; r < right.size(); r++) {
                    Object[] row = concat(left, span[0], right.get(r), span[1]);
                    if (on == null || isTrue(on.evaluate(toBuffer(row)))) {
                        matched = true;
                        rightMatched[r] = true;
                        if (type == JoinType.LEFT_SEMI || type == JoinType.LEFT_ANTI) {
                            break;
                        }
                        result.add(row);
                    }
                }
                if (type == JoinType.LEFT_SEMI && matched || type == JoinType.LEFT_ANTI && !matched
                        || !matched && (type == JoinType.LEFT || type == JoinType.FULL)) {
                    result.add(concat(left, span[0], null, span[1]));
                }
            }
            if (type == JoinType.RIGHT || type == JoinType.FULL) {
                for (int r = 0; r < right.size(); r++) {
                    if (!rightMatched[r]) {
                        result.add(concat(null, span[0], right.get(r), span[1]));
                    }
                }
            }
            current = result;
        }
        return current;
    }

    private static Object[] concat(Object[] left, int leftWidth, Object[] right, int rightWidth) {
        Object[] row = new Object[leftWidth + rightWidth];
        if (left != null) {
            System.arraycopy(left, 0, row, 0, leftWidth);
        }
        if (right != null) {
            System.arraycopy(right, 0, row, leftWidth, rightWidth);
        }
        return row;
    }

    static RowBuffer toBuffer(Object[] row) {
        RowBuffer buffer = new RowBuffer(row.length);
        for (Object value : row) {
            buffer.add(value);
        }
        return buffer;
    }

    /**
     * Only TRUE passes a condition; FALSE and UNKNOWN (NULL) do not.
     */
    static boolean isTrue(Value value) {
        if (value == null || value.isNull()) {
            return false;
        }
        if (value instanceof CompareResult) {
            return ((CompareResult) value).toOutcome() == Outcome.TRUE;
        }
        return new CompareResult(value.getValue(), null).toOutcome() == Outcome.TRUE;
    }

    /**
     * The row order for the sort keys: each key ascending or descending, NULLs first in ascending
     * order unless the item says otherwise; equal rows keep their order.
     */
    private List<Integer> sortPermutation(final List<Object[]> keys, final List<SqlOrderSpec> specs) {
        List<Integer> order = new ArrayList<Integer>();
        for (int i = 0; i < keys.size(); i++) {
            order.add(i);
        }
        Collections.sort(order, (a, b) -> {
            Object[] ka = keys.get(a);
            Object[] kb = keys.get(b);
            for (int k = 0; k < specs.size(); k++) {
                SqlOrderSpec spec = specs.get(k);
                boolean desc = spec.getOrder() == SortOrder.Desc;
                Object va = ka[k];
                Object vb = kb[k];
                int diff;
                if (va == null || vb == null) {
                    if (va == vb) {
                        continue;
                    }
                    boolean nullsFirst = spec.hasNulls() ? spec.isNullsFirst() : !desc;
                    return (va == null) == nullsFirst ? -1 : 1;
                }
                diff = new Value(va, Types.OTHER).compareTo(new Value(vb, Types.OTHER), queryContext);
                if (diff != 0) {
                    return desc ? -diff : diff;
                }
            }
            return 0;
        });
        return order;
    }

    /**
     * Orders, removes repeated rows, skips OFFSET rows and keeps LIMIT rows (-1: none).
     */
    private void finish(List<Object[]> out, List<Integer> order, boolean distinct, int offset, int limit) {
        HashSet<List<Object>> seen = new HashSet<List<Object>>();
        int skipped = 0;
        for (int i = 0; i < out.size(); i++) {
            Object[] row = out.get(order == null ? i : order.get(i));
            if (distinct && !seen.add(SetOperationNode.key(row))) {
                continue;
            }
            if (offset > 0 && skipped < offset) {
                skipped++;
                continue;
            }
            if (limit >= 0 && rows.size() >= limit) {
                break;
            }
            List<Object> values = new ArrayList<Object>(row.length);
            Collections.addAll(values, row);
            rows.add(values);
        }
        view = new ResultSetFactory.RowsResultSet(metadata, rows);
    }

    /**
     * The bound clauses of the statement, found from the root of each column node's tree: the
     * select items in select-list order, WHERE, the ON condition of each join, GROUP BY, HAVING
     * and ORDER BY.
     */
    private class Clauses {
        final SqlSelectStatement select;
        final List<FilterNode> filters = new ArrayList<FilterNode>();
        final List<List<ExpressionNode>> items = new ArrayList<List<ExpressionNode>>();
        final Map<SqlJoin, ExpressionNode> joinConditions = new IdentityHashMap<SqlJoin, ExpressionNode>();
        ExpressionNode where;
        ExpressionNode having;
        OrderByNode groupBy;
        OrderByNode orderBy;
        final List<ExpressionNode> orderNodes = new ArrayList<ExpressionNode>();
        final List<SqlOrderSpec> orderSpecs = new ArrayList<SqlOrderSpec>();
        final List<ColumnRef> leaves = new ArrayList<ColumnRef>();
        final List<ExpressionNode> aggregates = new ArrayList<ExpressionNode>();
        final List<ExpressionNode> roots = new ArrayList<ExpressionNode>();
        List<ExpressionNode> placeholders;
        int width;

        Clauses(SqlSelectStatement select, BindResult bound) throws Exception {
            this.select = select;
            SqlCollection<SqlColumn> columns = select.getColumns();
            for (int i = 0; i < columns.size(); i++) {
                items.add(new ArrayList<ExpressionNode>());
            }
            IdentityHashMap<FilterNode, Boolean> seen = new IdentityHashMap<FilterNode, Boolean>();
            for (ColumnOwnerNodes nodes : bound.getGroups().values()) {
                for (ColumnRef ref : nodes.asList()) {
                    FilterNode root = ref;
                    while (root.getParent() != null) {
                        root = root.getParent();
                    }
                    if (root instanceof ExpressionNode && seen.put(root, Boolean.TRUE) == null) {
                        roots.add((ExpressionNode) root);
                        collectLeaves(root);
                        classify((ExpressionNode) root, columns);
                    }
                }
            }
            if (where == null && bound.getWhere() != null && bound.getWhere().getParent() == null) {
                // A WHERE without an outer column of its own
                roots.add(bound.getWhere());
                collectLeaves(bound.getWhere());
                where = bound.getWhere();
            }
            // The clauses the per-table queries may take, in the order the statement applies them:
            // the ON conditions from the left, WHERE, GROUP BY, ORDER BY
            for (SqlTable table = bound.getTable(); table != null && table.getJoin() != null; table = table.getJoin().getTable()) {
                if (joinConditions.containsKey(table.getJoin())) {
                    filters.add(joinConditions.get(table.getJoin()));
                }
            }
            for (FilterNode clause : new FilterNode[] { where, groupBy, orderBy }) {
                if (clause != null) {
                    filters.add(clause);
                }
            }
            if (orderBy != null) {
                addOrderItems(orderBy);
            }
            if (groupBy != null && groupBy.getOrderByItems() != null) {
                addSortNodes(groupBy);
            }
        }

        private void classify(ExpressionNode root, SqlCollection<SqlColumn> columns) {
            SqlExpression expr = root.getExpression();
            for (int i = 0; expr != null && i < columns.size(); i++) {
                if (isBoundFrom(expr, columns.get(i))) {
                    items.get(i).add(root);
                    return;
                }
            }
            if (root instanceof OrderByNode) {
                if (((OrderByNode) root).isGroupBy()) {
                    groupBy = (OrderByNode) root;
                } else {
                    orderBy = (OrderByNode) root;
                }
            } else if (root instanceof BaseCondition && root.isJoinCondition()) {
                joinConditions.put(root.getJoin(), root);
            } else if (root instanceof BaseCondition && root.isHavingClause()) {
                having = root;
            } else if (root instanceof BaseCondition && root.isWhereFilter()) {
                where = root;
            } else {
                // A select item whose node has no expression of its own
                for (int i = 0; i < columns.size(); i++) {
                    if (items.get(i).isEmpty() && StringUtil2.areEqual(columns.get(i).getAlias(), root.getName(), true)) {
                        items.get(i).add(root);
                        return;
                    }
                }
            }
        }

        /**
         * True when the node's expression is the select column, its expression, or the EXPR call
         * the binder makes of its operation (the operator, then the two operands).
         */
        private boolean isBoundFrom(SqlExpression expr, SqlColumn column) {
            SqlExpression source = column.getExpr();
            if (expr == column || expr == source) {
                return true;
            }
            if (source instanceof SqlOperationExpression && expr instanceof SqlFormulaColumn) {
                SqlCollection<SqlExpression> args = ((SqlFormulaColumn) expr).getParameters();
                return args.size() == 3 && args.get(1) == ((SqlOperationExpression) source).getLeft()
                        && args.get(2) == ((SqlOperationExpression) source).getRight();
            }
            return false;
        }

        private void collectLeaves(FilterNode node) {
            if (node instanceof SubqueryRef) {
                // An outer column a subquery names is read with the row
                node = ((SubqueryRef) node).getColumnRef();
            }
            if (node instanceof ExpressionNode && ((ExpressionNode) node).getChildren() == null) {
                if (node instanceof ColumnRef && !leaves.contains(node)) {
                    leaves.add((ColumnRef) node);
                }
                return;
            }
            if (node instanceof AggregateColumnRef && node.isAggregation() && !aggregates.contains(node)) {
                aggregates.add((ExpressionNode) node);
            }
            if (node.getChildren() != null) {
                for (ExpressionNode child : node.getChildren()) {
                    collectLeaves(child);
                }
            }
        }

        private void addOrderItems(OrderByNode node) {
            List<ExpressionNode> children = node.getChildren();
            SqlCollection<SqlOrderSpec> items = node.getOrderByItems();
            Hashtable<ExpressionNode, SqlOrderSpec> specs = node.getSpecs();
            for (int i = 0; i < children.size(); i++) {
                ExpressionNode child = children.get(i);
                SqlOrderSpec spec = specs == null ? null : specs.get(child);
                if (spec == null && items != null && children.size() == items.size()) {
                    spec = items.get(i);
                }
                orderNodes.add(child);
                orderSpecs.add(spec != null ? spec : new SqlOrderSpec(child.getExpression(), SortOrder.Asc, true, false));
            }
        }

        /**
         * The GROUP BY items that took over the sorting of ORDER BY items, in ORDER BY order.
         */
        private void addSortNodes(OrderByNode node) throws Exception {
            for (SqlOrderSpec spec : node.getOrderByItems()) {
                String text = orderText(spec.getExpr());
                for (ExpressionNode sortNode : node.getSortNodes()) {
                    // A GROUP BY item is told by the text of its expression, as a column node has none
                    int item = node.getChildren().indexOf(sortNode);
                    String sortText = item >= 0 && item < node.getGroupByItems().size()
                            ? SqlBuilder.createBuilder().buildExpr(node.getGroupByItems().get(item)) : sortNode.describeClause();
                    if (StringUtil2.areEqual(text, sortText, true) && !orderNodes.contains(sortNode)) {
                        orderNodes.add(sortNode);
                        orderSpecs.add(spec);
                        break;
                    }
                }
            }
        }

        /**
         * The text of an ORDER BY item; an item that names a select column by its alias is that
         * column's expression.
         */
        private String orderText(SqlExpression expr) throws Exception {
            if (expr instanceof SqlGeneralColumn && ((SqlColumn) expr).getTable() == null) {
                for (SqlColumn column : select.getColumns()) {
                    if (column.hasAlias() && StringUtil2.areEqual(column.getAlias(), ((SqlColumn) expr).getColumnName(), true)) {
                        return SqlBuilder.createBuilder().buildExpr(column);
                    }
                }
            }
            return SqlBuilder.createBuilder().buildExpr(expr);
        }

        /**
         * Binds every clause to the execution's context and readies it for evaluation.
         */
        void bind(QueryContext context) throws Exception {
            if (isGrouped()) {
                placeholders = replaceAggregates(width);
            }
            for (ExpressionNode root : roots) {
                root.bind(context);
                root.initialize();
            }
            for (ExpressionNode aggregate : aggregates) {
                if (aggregate.getParent() == null && !roots.contains(aggregate)) {
                    aggregate.bind(context);
                    aggregate.initialize();
                }
            }
        }

        boolean isGrouped() {
            return groupBy != null || !aggregates.isEmpty();
        }

        /**
         * The table's queries, one per pushed clause text: its bound plain columns (every column
         * when a star reads it or none is bound) from the table alone, then the clauses.
         */
        String[] tableQueries(SqlTable table, String[] clauses) throws Exception {
            SqlCollection<SqlColumn> columns = new SqlCollection<SqlColumn>();
            HashSet<String> names = new HashSet<String>();
            boolean all = false;
            for (ColumnRef leaf : leaves) {
                if (leaf.getTable() == null || !sameTable(leaf.getTable(), table) || !(leaf instanceof GeneralColumnNode)) {
                    continue;
                }
                if ("*".equals(leaf.getName())) {
                    all = true;
                } else if (names.add(leaf.getBaseName().toLowerCase())) {
                    columns.add(new SqlGeneralColumn(leaf.getBaseName()));
                }
            }
            if (all || columns.isEmpty()) {
                columns.clear();
                columns.add(new SqlWildcardColumn());
            }
            SqlTable source = SqlTable.createBuilder(table.getCatalog(), table.getSchema(), table.getName()).setAlias(table.getAlias()).build();
            SqlBuilder builder = SqlBuilder.createBuilder(model.getConnection().getDialect());
            String head = "SELECT " + builder.buildColumns(columns) + " FROM " + builder.buildTable(source);
            String[] queries = new String[clauses.length];
            for (int i = 0; i < clauses.length; i++) {
                queries[i] = StringUtil2.isNullOrEmpty(clauses[i]) ? head : head + " " + clauses[i].trim();
            }
            return queries;
        }

        /**
         * Gives each column leaf the index of its value in the joined rows, from the metadata of
         * its table's operand; a star leaf stays unplaced and is expanded in the select list, and a
         * sub-query gives its value itself.
         */
        void placeColumns(int width) throws Exception {
            this.width = width;
            for (ColumnRef leaf : leaves) {
                if (leaf.isConstant() || leaf.getTable() == null || leaf.getIndex() >= 0 || "*".equals(leaf.getName())
                        || leaf instanceof SubQueryBase) {
                    continue;
                }
                int operand = findOperand(leaf.getTable());
                if (operand < 0) {
                    continue;
                }
                ColumnInfo[] columns = operands.get(operand).getMetadata();
                int found = -1;
                for (int i = 0; i < columns.length; i++) {
                    if (StringUtil2.areEqual(leaf.getBaseName(), columns[i].getColumnAlias(), true)
                            || StringUtil2.areEqual(leaf.getBaseName(), columns[i].getColumnName(), true)) {
                        // Within a nested join the column of the leaf's own table wins
                        String alias = columns[i].getTableAlias();
                        if (found < 0 || StringUtil2.areEqual(alias, leaf.getQualifier(), true)) {
                            found = i;
                        }
                    }
                }
                if (found < 0) {
                    throw ErrorFactory.createException(new ErrorRecord(393217, "Unknown column name '" + leaf.getName() + "'"));
                }
                leaf.setIndex(operandSpans.get(operand)[0] + found);
                leaf.setDataType(columns[found].getDataType());
            }
        }

        private int findOperand(SqlTable table) {
            for (int i = 0; i < operands.size(); i++) {
                if (operands.get(i).getTable() == table) {
                    return i;
                }
            }
            for (int i = 0; i < operands.size(); i++) {
                if (sameTable(table, operands.get(i).getTable())) {
                    return i;
                }
            }
            for (int i = 0; i < operands.size(); i++) {
                if (operands.get(i).getTable().getNestedJoin() != null
                        && SelectBinder.expandTableSources(operands.get(i).getTable()).contains(table)) {
                    return i;
                }
            }
            return operands.size() == 1 ? 0 : -1;
        }

        /**
         * Groups the rows by the GROUP BY values (one group for all rows without GROUP BY, even
         * when there are none) and gives one row per group that passes HAVING: the group's first
         * row with each aggregate's value appended, which the aggregate nodes then read.
         */
        List<Object[]> group(List<Object[]> input, int width) throws Exception {
            LinkedHashMap<List<Object>, List<Object[]>> groups = new LinkedHashMap<List<Object>, List<Object[]>>();
            for (Object[] row : input) {
                Object[] key = new Object[groupBy == null ? 0 : groupBy.getChildren().size()];
                RowBuffer buffer = toBuffer(row);
                for (int i = 0; i < key.length; i++) {
                    key[i] = groupBy.getChildren().get(i).evaluate(buffer).getValue();
                }
                groups.computeIfAbsent(SetOperationNode.key(key), k -> new ArrayList<Object[]>()).add(row);
            }
            if (groups.isEmpty() && groupBy == null) {
                groups.put(new ArrayList<Object>(), new ArrayList<Object[]>());
            }
            List<Object[]> result = new ArrayList<Object[]>();
            for (List<Object[]> members : groups.values()) {
                Object[] row = new Object[width + aggregates.size()];
                if (!members.isEmpty()) {
                    System.arraycopy(members.get(0), 0, row, 0, width);
                }
                for (int k = 0; k < aggregates.size(); k++) {
                    Value value = aggregate(aggregates.get(k), members);
                    row[width + k] = value.getValue();
                    if (placeholders.get(k) instanceof ColumnRef) {
                        ((ColumnRef) placeholders.get(k)).setDataType(value.getType());
                    }
                }
                if (having == null || isTrue(having.evaluate(toBuffer(row)))) {
                    result.add(row);
                }
            }
            return result;
        }

        /**
         * Puts a column node in place of each aggregate, reading the aggregate's value from the
         * group row, in its parent and where the clauses list it.
         */
        private List<ExpressionNode> replaceAggregates(int width) {
            List<ExpressionNode> placeholders = new ArrayList<ExpressionNode>();
            for (int k = 0; k < aggregates.size(); k++) {
                ExpressionNode aggregate = aggregates.get(k);
                GeneralColumnNode placeholder = new GeneralColumnNode(aggregate.getName(), ColumnNode.DEFAULT_TABLE);
                placeholder.setIndex(width + k);
                FilterNode parent = aggregate.getParent();
                if (parent != null) {
                    parent.replaceChild(aggregate, placeholder);
                }
                for (List<ExpressionNode> item : items) {
                    item.replaceAll(node -> node == aggregate ? placeholder : node);
                }
                orderNodes.replaceAll(node -> node == aggregate ? placeholder : node);
                if (having == aggregate) {
                    having = placeholder;
                }
                placeholders.add(placeholder);
            }
            return placeholders;
        }

        /**
         * The aggregate over the group's rows. NULL arguments are skipped; with DISTINCT each value
         * counts once. COUNT of no rows is 0, the others are NULL.
         */
        private Value aggregate(ExpressionNode node, List<Object[]> members) throws Exception {
            // The node's name is its alias when it has one; the function's name tells the aggregate
            String function = node instanceof FunctionNode ? ((FunctionNode) node).getFunctionName() : node.getName();
            String name = function == null ? "" : function.toUpperCase();
            List<ExpressionNode> args = node.getChildren();
            ExpressionNode arg = args == null || args.isEmpty() ? null : args.get(0);
            boolean distinct = arg instanceof DistinctNode;
            if (arg instanceof DistinctNode && arg.getChildren() != null && !arg.getChildren().isEmpty()) {
                arg = arg.getChildren().get(0);
            }
            boolean star = arg == null || "*".equals(arg.getName()) && arg.getChildren() == null;
            List<Object> values = new ArrayList<Object>();
            HashSet<List<Object>> seen = new HashSet<List<Object>>();
            int type = Types.NULL;
            for (Object[] row : members) {
                if (star) {
                    values.add(Boolean.TRUE);
                    continue;
                }
                Value value = arg.evaluate(toBuffer(row));
                if (value == null || value.isNull()) {
                    continue;
                }
                if (distinct && !seen.add(SetOperationNode.key(new Object[] { value.getValue() }))) {
                    continue;
                }
                type = value.getType();
                values.add(value.getValue());
            }
            switch (name) {
                case "COUNT":
                case "COUNT_BIG":
                case "BIG_COUNT":
                    return new Value(name.equals("COUNT") ? (Object) values.size() : (Object) (long) values.size(),
                            name.equals("COUNT") ? Types.INTEGER : Types.BIGINT);
                case "MIN":
                case "MAX":
                    Object best = null;
                    for (Object value : values) {
                        int diff = best == null ? 0 : new Value(value, type).compareTo(new Value(best, type), queryContext);
                        if (best == null || (name.equals("MIN") ? diff < 0 : diff > 0)) {
                            best = value;
                        }
                    }
                    return new Value(best, best == null ? Types.NULL : type);
                case "SUM":
                case "AVG":
                    return sumOrAverage(name.equals("AVG"), values);
                case "VAR":
                case "VARP":
                case "STDEV":
                case "STDEVP":
                    return variance(name, values);
                case "STRING_AGG":
                    return stringAgg(args, members, values);
                default:
                    throw ErrorFactory.createException(new ErrorRecord(393220, "Aggregate function '" + name + "' is not supported."));
            }
        }

        /**
         * SUM keeps whole numbers whole and decimals exact; AVG of whole numbers or doubles is a
         * double.
         */
        private Value sumOrAverage(boolean average, List<Object> values) {
            if (values.isEmpty()) {
                return new Value(null, Types.NULL);
            }
            BigDecimal sum = BigDecimal.ZERO;
            boolean whole = true;
            boolean exact = true;
            for (Object value : values) {
                BigDecimal number = value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString().trim());
                sum = sum.add(number);
                whole &= value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte;
                exact &= value instanceof BigDecimal || whole;
            }
            if (average) {
                BigDecimal avg = sum.divide(BigDecimal.valueOf(values.size()), MathContext.DECIMAL64);
                return whole || !exact ? new Value(avg.doubleValue(), Types.DOUBLE) : new Value(avg, Types.DECIMAL);
            }
            if (whole) {
                return new Value(sum.longValue(), Types.BIGINT);
            }
            return exact ? new Value(sum, Types.DECIMAL) : new Value(sum.doubleValue(), Types.DOUBLE);
        }

        /**
         * VAR and STDEV use the sample (n - 1), VARP and STDEVP the population; NULL for too few
         * values.
         */
        private Value variance(String name, List<Object> values) {
            boolean population = name.endsWith("P");
            int n = values.size();
            if (n == 0 || !population && n < 2) {
                return new Value(null, Types.NULL);
            }
            double mean = 0;
            for (Object value : values) {
                mean += Double.parseDouble(value.toString().trim());
            }
            mean /= n;
            double squares = 0;
            for (Object value : values) {
                double d = Double.parseDouble(value.toString().trim()) - mean;
                squares += d * d;
            }
            double var = squares / (population ? n : n - 1);
            return new Value(name.startsWith("STDEV") ? Math.sqrt(var) : var, Types.DOUBLE);
        }

        private Value stringAgg(List<ExpressionNode> args, List<Object[]> members, List<Object> values) throws Exception {
            if (values.isEmpty()) {
                return new Value(null, Types.NULL);
            }
            String separator = "";
            if (args.size() > 1) {
                Value sep = args.get(1).evaluate(toBuffer(members.get(0)));
                separator = sep == null || sep.isNull() ? "" : sep.getValue().toString();
            }
            StringBuilder text = new StringBuilder();
            for (Object value : values) {
                if (text.length() > 0) {
                    text.append(separator);
                }
                text.append(value);
            }
            return new Value(text.toString(), Types.VARCHAR);
        }

        /**
         * The select-list values of a row; a star gives every column of its table.
         */
        Object[] project(Object[] row) throws Exception {
            List<Object> values = new ArrayList<Object>();
            RowBuffer buffer = toBuffer(row);
            for (int i = 0; i < items.size(); i++) {
                for (int[] span : starSpans(i)) {
                    for (int c = 0; c < span[1]; c++) {
                        values.add(row[span[0] + c]);
                    }
                }
                for (ExpressionNode node : items.get(i)) {
                    if (!isStar(node)) {
                        values.add(jdbcValue(node.evaluate(buffer)));
                    }
                }
                if (items.get(i).isEmpty()) {
                    values.add(evaluateUnbound(select.getColumns().get(i)));
                }
            }
            return values.toArray();
        }

        private Object evaluateUnbound(SqlColumn column) throws Exception {
            SqlExpression expr = column.getExpr() != null ? column.getExpr() : column;
            if (!expr.isEvaluatable()) {
                throw ErrorFactory.createException(new ErrorRecord(393220, "Expression cannot be evaluated by the engine: " + column.getColumnName()));
            }
            SqlValue value = expr.evaluate();
            return value == null || value.isNull() ? null : value.getOriginalValue();
        }

        private boolean isStar(ExpressionNode node) {
            return node instanceof ColumnRef && node.getChildren() == null && "*".equals(node.getName());
        }

        /**
         * The operand column ranges a star select item reads: its table's, or every table's for
         * a star of no table.
         */
        private List<int[]> starSpans(int item) {
            List<int[]> spans = new ArrayList<int[]>();
            boolean star = select.getColumns().get(item) instanceof SqlWildcardColumn;
            for (ExpressionNode node : items.get(item)) {
                if (isStar(node)) {
                    star = true;
                    int operand = ((ColumnRef) node).getTable() == null ? -1 : findOperand(((ColumnRef) node).getTable());
                    if (operand >= 0) {
                        spans.add(operandSpans.get(operand));
                    }
                }
            }
            if (star && spans.isEmpty()) {
                spans.addAll(operandSpans);
            }
            return spans;
        }

        Object[] sortKey(Object[] row) throws Exception {
            Object[] key = new Object[orderNodes.size()];
            RowBuffer buffer = toBuffer(row);
            for (int i = 0; i < key.length; i++) {
                key[i] = orderNodes.get(i).evaluate(buffer).getValue();
            }
            return key;
        }

        /**
         * The result columns: a star's columns as its table's operand gives them; another item is
         * named by its alias, its column name or its text, and typed by its column or by the first
         * value it gives.
         */
        ColumnInfo[] describe(List<Object[]> out) throws Exception {
            List<ColumnInfo> result = new ArrayList<ColumnInfo>();
            for (int i = 0; i < items.size(); i++) {
                for (int[] span : starSpans(i)) {
                    for (int o = 0; o < operandSpans.size(); o++) {
                        if (operandSpans.get(o) == span) {
                            for (ColumnInfo info : operands.get(o).getMetadata()) {
                                result.add(new ColumnInfo(result.size(), info));
                            }
                        }
                    }
                }
                SqlColumn column = select.getColumns().get(i);
                List<ExpressionNode> nodes = new ArrayList<ExpressionNode>();
                for (ExpressionNode node : items.get(i)) {
                    if (!isStar(node)) {
                        nodes.add(node);
                    }
                }
                if (items.get(i).isEmpty()) {
                    nodes.add(null);
                }
                for (ExpressionNode node : nodes) {
                    int ordinal = result.size();
                    String name = !StringUtil2.isNullOrEmpty(column.getAlias()) ? column.getAlias()
                            : node instanceof ColumnRef && node.getChildren() == null ? ((ColumnRef) node).getBaseName()
                            : !StringUtil2.isNullOrEmpty(column.getColumnName()) ? column.getColumnName()
                            : node == null ? "" : node.describeClause();
                    int type = node instanceof ColumnRef && node.getChildren() == null ? ((ColumnRef) node).getDataType() : Types.OTHER;
                    for (int r = 0; type == Types.OTHER && r < out.size(); r++) {
                        Object value = out.get(r)[ordinal];
                        if (value != null) {
                            type = typeOf(value);
                        }
                    }
                    result.add(new ColumnInfo(name, type == Types.OTHER ? Types.VARCHAR : type, 0));
                }
            }
            return result.toArray(new ColumnInfo[result.size()]);
        }
    }

    /**
     * The same table object, or tables of the same alias (their name when they have none),
     * compared without case.
     */
    private static boolean sameTable(SqlTable table, SqlTable other) {
        if (table == other) {
            return true;
        }
        String name = table.getAlias() != null ? table.getAlias() : table.getName();
        String otherName = other.getAlias() != null ? other.getAlias() : other.getName();
        return StringUtil2.areEqual(name, otherName, true);
    }

    /**
     * The value of a select item as the result gives it: a date a function computed (DateTimeValue)
     * as the Date, Time or Timestamp of the item's type.
     */
    private static Object jdbcValue(Value value) {
        if (!(value.getValue() instanceof DateTimeValue)) {
            return value.getValue();
        }
        long time = ((DateTimeValue) value.getValue()).getTime();
        return value.getType() == Types.DATE ? new java.sql.Date(time) : value.getType() == Types.TIME ? new java.sql.Time(time) : new java.sql.Timestamp(time);
    }

    private static int typeOf(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return Types.INTEGER;
        }
        if (value instanceof Long) {
            return Types.BIGINT;
        }
        if (value instanceof Double || value instanceof Float) {
            return Types.DOUBLE;
        }
        if (value instanceof BigDecimal) {
            return Types.DECIMAL;
        }
        if (value instanceof Boolean) {
            return Types.BOOLEAN;
        }
        if (value instanceof java.sql.Timestamp) {
            return Types.TIMESTAMP;
        }
        if (value instanceof java.sql.Date) {
            return Types.DATE;
        }
        if (value instanceof java.sql.Time) {
            return Types.TIME;
        }
        return Types.VARCHAR;
    }

    @Override
    public boolean next() throws Exception {
        return view.next();
    }

    @Override
    public boolean previous() throws Exception {
        return view.previous();
    }

    @Override
    public boolean absolute(int row) throws Exception {
        return view.absolute(row);
    }

    /**
     * Closes every operand; the first failure is thrown once all were closed.
     */
    @Override
    public void close() throws Exception {
        Exception first = null;
        for (JoinNode node : operands) {
            try {
                node.close();
            } catch (Exception ex) {
                if (first == null) {
                    first = ex;
                }
            }
        }
        if (first != null) {
            throw first;
        }
    }

    @Override
    public ColumnInfo[] getMetadata() throws Exception {
        return metadata;
    }

    @Override
    public Object getValue(int column) throws Exception {
        return view.getValue(column);
    }

    @Override
    public Object getValue(int column, int targetType) throws Exception {
        return view.getValue(column, targetType);
    }

    @Override
    public int getColumnCount() throws Exception {
        return metadata.length;
    }

    @Override
    public int getRowsAffected() throws Exception {
        return 0;
    }

    @Override
    public void addNextPageWatcher(INextPageWatcher watcher) {
    }
}
