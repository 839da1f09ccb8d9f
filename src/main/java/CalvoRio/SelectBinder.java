/*
 * Turns a SELECT statement into trees of expression nodes and records each column reference it
 * binds in a per-binder map keyed by table-qualified name. The overridden bindStatementSources
 * fixes the order of work: expand the join chain, then bind the SELECT list, then WHERE with any
 * time-range criteria appended, then GROUP BY and ORDER BY, HAVING, limit and offset, nested-query
 * tables and finally nested join conditions. bindAndFinish later resolves this map against the
 * parent binder's map, checks that non-aggregated columns are covered by GROUP BY, and hands the
 * groups and the needsGrouping flag to the result. Subqueries are bound by child SelectBinder
 * instances that share the same query context and connector.
 */
package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.ComparisonType;
import cdata.sql.ErrorRecord;
import cdata.sql.IFunction;
import cdata.sql.IFunctionResolver;
import cdata.sql.JoinType;
import cdata.sql.SortOrder;
import cdata.sql.SqlBuilder;
import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlCondition;
import cdata.sql.SqlConditionExists;
import cdata.sql.SqlConditionNode;
import cdata.sql.SqlConditionNot;
import cdata.sql.SqlConstantColumn;
import cdata.sql.SqlCriteria;
import cdata.sql.SqlCrossApply;
import cdata.sql.SqlDistinctFromColumn;
import cdata.sql.SqlExpression;
import cdata.sql.SqlExpressionList;
import cdata.sql.SqlFormulaColumn;
import cdata.sql.SqlGeneralColumn;
import cdata.sql.SqlJoin;
import cdata.sql.SqlLiteralExpression;
import cdata.sql.SqlLogicalOperator;
import cdata.sql.SqlOperationExpression;
import cdata.sql.SqlOrderSpec;
import cdata.sql.SqlOverClause;
import cdata.sql.SqlQueryStatement;
import cdata.sql.SqlSelectStatement;
import cdata.sql.SqlSelectUnionStatement;
import cdata.sql.SqlStatement;
import cdata.sql.SqlSubQueryExpression;
import cdata.sql.SqlTable;
import cdata.sql.SqlValue;
import cdata.sql.SqlValueExpression;
import cdata.sql.SqlValueType;
import cdata.sql.SqlWildcardColumn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeMap;

/**
   <div>Binder for the columns, conditions, grouping and ordering of a SELECT statement.</div> 
**/
public class SelectBinder extends BinderBase<QueryContext> {
    /**
     * Holds the column references registered by bindColumn, grouped by qualifier and base name.
     * bindAndFinish resolves this map against the parent binder's map and validates grouping from
     * it, and resetColumnMap empties it.
     */
    private ColumnNodeMap columnNodes = new ColumnNodeMap();
    /**
     * Connector passed to every subquery, EXISTS and nested-query node that this binder creates,
     * and to the child binders built for subqueries.
     */
    private QueryConnector context;
    /**
     * Holds the result of the latest bindGroupingAndOrdering call. applyWindowClause always passes
     * true as the inherited value, so once a window clause is bound the flag is true, and
     * resolveSelection, which passes the flag back in, keeps it true.
     */
    private boolean needsGrouping = false; // set when grouping is required
    
    /**
     * Checks the name against the upper-cased aggregate set, ignoring case. A null name is never
     * an aggregate.
     */
    public static boolean isAggregateFunction(String name) {
        return name != null && aggregateFunctionNames.contains(name.toUpperCase());
    }

    /**
     * Ignores case like isAggregateFunction. Names found in both sets may be used with or without
     * OVER in createColumnNode, while names found only here must have an OVER clause.
     */
    public static boolean isWindowFunction(String name) {
        return name != null && windowFunctionNames.contains(name.toUpperCase());
    }

    /**
     * Matches the formula name against the two streaming window names, ignoring case;
     * createColumnNode wraps such formulas in a FormulaWrapperNode.
     */
    public static boolean isStreamingWindow(SqlFormulaColumn fcol) {
        String name = fcol.getColumnName();
        return NameUtils.equalsIgnoreCaseNullSafe(name, "TumblingWindow") || 
               NameUtils.equalsIgnoreCaseNullSafe(name, "HoppingWindow");
    }
    
    /**
     * Upper-cased aggregate names, filled once from Keywords constants by the static block below,
     * plus the internal pivot aggregation marker name.
     */
    private static HashSet<String> aggregateFunctionNames = new HashSet<String>();
    static {
        aggregateFunctionNames.add(Keywords.KEYWORD_A.toUpperCase());
        aggregateFunctionNames.add(Keywords.KEYWORD_G.toUpperCase());
        aggregateFunctionNames.add(Keywords.KEYWORD_K.toUpperCase());
        aggregateFunctionNames.add(Keywords.KEYWORD_L.toUpperCase());
        aggregateFunctionNames.add(Keywords.KEYWORD_J.toUpperCase());
        aggregateFunctionNames.add(Keywords.KEYWORD_I.toUpperCase());
        aggregateFunctionNames.add(Keywords.KEYWORD_H.toUpperCase());
        aggregateFunctionNames.add(Keywords.KEYWORD_E.toUpperCase());
        aggregateFunctionNames.add(Keywords.KEYWORD_C.toUpperCase());
        aggregateFunctionNames.add(Keywords.KEYWORD_D.toUpperCase());
        aggregateFunctionNames.add(Keywords.KEYWORD_F.toUpperCase());
        aggregateFunctionNames.add(Keywords.KEYWORD_M.toUpperCase());
        // The marker name is registered so that createColumnNode takes the aggregate branch for it
        // and then routes it to PivotAggregationColumn instead of AggregateFunctionNode.
        aggregateFunctionNames.add("_@@@PIVOT_AGGREGATION@@@_".toUpperCase());
    }

    /**
     * Upper-cased names that accept an OVER clause. Names that are also in the aggregate set count
     * as aggregates when OVER is missing; names that are only in this set are rejected without
     * OVER.
     */
    private static HashSet<String> windowFunctionNames = new HashSet<String>();
    static {
        windowFunctionNames.add(Keywords.KEYWORD_H.toUpperCase());
        windowFunctionNames.add(Keywords.KEYWORD_J.toUpperCase());
        windowFunctionNames.add(Keywords.KEYWORD_I.toUpperCase());
        windowFunctionNames.add(Keywords.KEYWORD_A.toUpperCase());
        windowFunctionNames.add(Keywords.KEYWORD_G.toUpperCase());
        windowFunctionNames.add(Keywords.KEYWORD_E.toUpperCase());
        windowFunctionNames.add(Keywords.KEYWORD_F.toUpperCase());
        windowFunctionNames.add(Keywords.KEYWORD_C.toUpperCase());
        windowFunctionNames.add(Keywords.KEYWORD_D.toUpperCase());
        windowFunctionNames.add(Keywords.KEYWORD_K.toUpperCase());
        windowFunctionNames.add(Keywords.KEYWORD_L.toUpperCase());
        windowFunctionNames.add(Keywords.KEYWORD_N.toUpperCase());
        windowFunctionNames.add(Keywords.KEYWORD_O.toUpperCase());
        windowFunctionNames.add(Keywords.KEYWORD_P.toUpperCase());
        windowFunctionNames.add(Keywords.KEYWORD_Q.toUpperCase());
        windowFunctionNames.add(Keywords.KEYWORD_R.toUpperCase());
        windowFunctionNames.add(Keywords.KEYWORD_S.toUpperCase());
    }

    /**
     * A null parent marks a binder without an enclosing SELECT binder. createSubqueryNodes builds
     * its child binders this way, so for them bindAndFinish has no parent map to resolve against.
     */
    SelectBinder(QueryContext queryCtx, 
                 QueryConnector context,
                 SqlStatement statement,
                 BinderBase<QueryContext> parent) {
        super(queryCtx, statement, parent);
        // The connector is set before bindAndFinishInit, so the subquery and EXISTS nodes a
        // binding creates get it.
        this.context = context;
        bindAndFinishInit();
    }
            
    /**
     * Names the table by its alias when it has one, else by its full name, else by an empty
     * string; a null table also gives an empty name. For example, column id on a table aliased o
     * gives "Ambiguous column name 'id' for 'o'". The method always throws, so callers never
     * continue after it.
     */
    public static void throwAmbiguousColumn(String columnName, SqlTable table) throws Exception {
        String tableName = table == null ? "" : NameUtils.isNullOrEmpty(table.getAlias()) ?
                             (table == null ? "" : NameUtils.isNullOrEmpty(table.getFullName()) ?
                               "" : table.getFullName()) : table.getAlias();
        throw ErrorClassifier.create(new ErrorRecord(393217, "Ambiguous column name '" + columnName + "' for '" + tableName + "'"));
    }
        
    /**
     * Wraps the cause so that the original exception travels with the new message.
     */
    private static void throwUnknownTable(String tableName, Exception ex) throws Exception {
        throw ErrorClassifier.wrap(ex, new ErrorRecord("Unknown table '" + tableName + "'"));
    }

    /**
     * Names the outermost clause that contains the star, found by climbing the parents to the
     * root. A node without a parent names its own clause, and a null node leaves the clause text
     * empty.
     */
    private static void throwStarNotAllowed(ColumnRef node) throws Exception {
        FilterNode parent = node == null ? null : node.getParent();
        if (parent != null) {
            // Climb to the root node
            while (parent.getParent() != null) {
                parent = parent.getParent();
            }
        }
        // A node without a parent is itself the clause described.
        FilterNode clause = parent != null ? parent : node;
        throw ErrorClassifier.create(new ErrorRecord(393217, "* cannot be put into clause " + (clause == null ? "" : clause.describeClause())));
    }
    
    /**
     * A null node is reported with the name "..". When the node has a parent chain, the message
     * also names the root node's clause; otherwise it names only the column.
     */
    private static void throwUnknownColumn(ColumnRef node, Exception ex) throws Exception {
        String columnName = node == null ? ".." : node.getName();
        FilterNode parent = node == null ? null : node.getParent();
        if (parent != null) {
            // Climb to the root node
            while (parent.getParent() != null) {
                parent = parent.getParent();
            }
            throw ErrorClassifier.wrap(ex, new ErrorRecord(393217, "Unknown column name '" + columnName + "'" + "in " + parent.describeClause()));
        }
        throw ErrorClassifier.wrap(ex, new ErrorRecord(393217, "Unknown column name '" + columnName + "'"));
    }
    
    /**
     * An empty expression means the offending column is itself the checked node, which gives the
     * short message form. Otherwise the message names both the enclosing expression and the column
     * inside it that is neither aggregated nor grouped.
     */
    private static void throwNotInGroupBy(String column, String expression, String clause) throws Exception {
        StringBuilder message = new StringBuilder();
        if (expression.length() == 0) {
            message.append("Column or expression '").append(column).append("' is invalid in the ").append(clause).append(" clause because it");
        } else {
            message.append("Expression '").append(expression);
            message.append("' is invalid in the ").append(clause).append(" clause because ");
            message.append("column or expression '").append(column);
        }
        message.append(" is not contained in either an aggregate function or the GROUP BY clause.");
        throw ErrorClassifier.create(new ErrorRecord(393217, message.toString()));
    }
    
    /**
     * Runs from bindAndFinish with the parent binder's map as outerMap and this binder's map as
     * innerMap; a null outer map makes it a no-op. Each outer star is replaced by resolved inner
     * nodes at the star's position. Each other outer node is linked to every resolved inner node
     * under the same table.column key. Finally the unresolved inner nodes are added to the outer
     * map, which lets references the subquery could not satisfy be resolved one level up.
     */
    private void resolveWildcards(ColumnNodeMap outerMap, ColumnNodeMap innerMap, int depth) throws Exception {
        if (outerMap == null) {
            return;
        }
        
        // Collect the nodes of the outer map and resolve "*" and qualified names against the given map
        ArrayList<ColumnRef> starNodes = new ArrayList<ColumnRef>();
        for (ColumnGroup nodes : outerMap.values()) {
            for (ColumnRef colRef : nodes.getColumns()) {
                starNodes.add(colRef);
            }
        }
        
        for (ColumnRef starNode : starNodes) {
            String columnName = starNode.getName();
            String tableName = starNode.getTable().getName();
            // Star node
            if (columnName.equals("*")) {
                // Multiple column might replace star
                for (ColumnGroup nodes : innerMap.values()) {
                    if (nodes.isAmbiguous()) {                        
                        throwAmbiguousColumn(starNode.getName(), starNode.getTable());
                    }
                    // Replace the star node by the first resolved node
                    int pos = starNode.getPosition();
                    outerMap.removeColumnNode(starNode);
                    for (ColumnRef node : nodes.getColumns()) {
                        if (node.isUnresolved()) {
                            continue;
                        }
                        outerMap.addColumnNode(node.getBindLevel(), pos++, node);
                        // Only one possible match
                        break;
                    }
                }
            } else {
                // Try to find a matching node and link to it
                String qualified = tableName + "." + columnName;            
                if (innerMap.containsKey(qualified)) {
                    ColumnGroup nodes = innerMap.get(qualified);
                    if (nodes.isAmbiguous()) {                        
                        throwAmbiguousColumn(starNode.getName(), starNode.getTable());
                    }
                    // Link to all resolved nodes
                    for (ColumnRef node : nodes.getColumns()) {
                        if (node.isUnresolved()) {
                            continue;
                        }
                        starNode.linkTo(node);
                    }
                }
            }
        }
        
        // Add the unresolved nodes to the outer map
        for (ColumnGroup nodes : innerMap.values()) {
            for (ColumnRef node : nodes.getColumns()) {
                if (!node.isUnresolved()) {
                    continue;
                }
                outerMap.addColumnNode(node.getBindLevel(), -1, node);
            }
        }
    }
    
    /**
     * Records the node at this binder's level with no fixed position, so
     * ColumnNodeMap.computeSortKey chooses its sort key. The node must already carry a table,
     * because both the map key and getSortedNodes use it.
     */
    private void registerColumn(ColumnRef colRef) throws Exception {
        Check.ensure(colRef.getTable() != null);
        this.columnNodes.addColumnNode(getLevel(), -1, colRef);
    }
    
    /**
     * Rebinds a column whose table is a plain source table to the flattened FROM entry whose name
     * or alias equals that table's name, ignoring case. Function-value and pseudo tables are left
     * untouched. The table is applied only when there is exactly one match; zero or several
     * matches leave it unchanged. For example, a column of orders with FROM orders o JOIN items i
     * matches only o and is bound to it.
     */
    private ColumnRef bindSourceTable(ColumnRef colRef, List<SqlTable> tables) throws Exception {
        Check.ensure(colRef != null);
        Check.ensure(colRef.getTable() != null);
        SqlTable table =  colRef.getTable();
        if (table.isSourceTable() && !table.isFunctionValueTable() && !table.isPseudoTable()) {
            List<SqlTable> sourceTables = new ArrayList<SqlTable>();
            for (SqlTable item : tables) {
                List<SqlTable> flattenTables = expandTableSources(item);
                for (SqlTable ftable : flattenTables) {
                    if (NameUtils.equalsIgnoreCaseNullSafe(table.getName(), ftable.getName()) || 
                        NameUtils.equalsIgnoreCaseNullSafe(table.getName(), ftable.getAlias())) {
                        sourceTables.add(ftable);
                    }
                }
            }
            if (sourceTables.size() == 1) {
                colRef.setTable(sourceTables.get(0));
            }
        }
        return colRef;
    }
    
    /**
     * Gives a table-less reference a table, then registers it. With no source tables the column is
     * unknown. With several sources, unless the reference is marked as having no table, a star
     * registers one copy per flattened source, and any other name takes the query's default table
     * or fails as ambiguous. A single source, or a no-table reference, takes the first source.
     * References that already have a table are registered as they are.
     */
    protected void bindColumn(ColumnRef colRef, List<SqlTable> sourceTables) throws Exception {
        Check.ensure(colRef != null);
        // A deferred reference may be nameless; every other reference must have a name.
        Check.ensure(colRef.isDeferred() || !NameUtils.isNullOrEmpty(colRef.getName()));
        if (colRef.getTable() == null) {
            String columnName = colRef.getName();
            if (sourceTables.size() == 0) {
                throwUnknownColumn(colRef, null);
            }
            if (sourceTables.size() > 1 && !colRef.isNoTable()) {
                // For example, SELECT * FROM a JOIN b registers two star copies, one bound to a
                // and one bound to b.
                if (columnName.equalsIgnoreCase("*")) {
                    // Register all tables
                    for (SqlTable item : sourceTables) {
                        List<SqlTable> flattenTables = expandTableSources(item);
                        for (SqlTable ftable : flattenTables) {
                            ColumnRef newNode = colRef.copyRef();
                            newNode.setTable(ftable);
                            registerColumn(newNode);
                        }
                    }
                    // Returns early, so the original table-less star is never registered; only its
                    // copies are.
                    return;
                }
                // Reached only when several tables could supply the column. For example, SELECT id
                // FROM a JOIN b with no default table fails as ambiguous.
                SqlTable defaultTable = getQueryContext().getDefaultTable();
                if (defaultTable == null) {
                    throwAmbiguousColumn(columnName, null);
                }
                colRef.setTable(defaultTable);
            } else {
                // Single table or column without table
                colRef.setTable(sourceTables.get(0));
            }
        }

        registerColumn(colRef);
    }

    /**
     * Records each aliased table along a join chain under its lower-cased alias, descending into
     * nested joins. A table that wraps a nested join is not itself recorded, and a later table
     * with the same alias overwrites an earlier one.
     */
    private static void collectTableAliases(SqlTable table, Hashtable<String, SqlTable> aliases) {
        // Walk the join chain
        while (table != null) {
            // Nested join ?
            SqlTable nested = table.getNestedJoin();
            if (nested != null) {
                collectTableAliases(nested, aliases);
            } else {
                String alias = table.getAlias();
                if (!NameUtils.isNullOrEmpty(alias)) {
                    aliases.put(alias.toLowerCase(), table);
                }
            }
            // Evaluate the next
            SqlJoin join = table.getJoin();
            table = join == null ? null : join.getTable();
        }
    }

    /**
     * Keeps ordinary entries as they are and replaces each entry that holds a nested join by every
     * table of that nested chain, so each joined table can be inspected by its own alias.
     */
    private static List<SqlTable> flattenTables(List<SqlTable> sourceTables) {
        List<SqlTable> sources = new ArrayList<SqlTable>();
        for (int i = 0; i < sourceTables.size(); i++) {
            SqlTable table = sourceTables.get(i);
            if (table.getNestedJoin() != null) {
                flattenInto(table.getNestedJoin(), sources);
            } else {
                sources.add(table);
            }
        }
        return sources;
    }

    /**
     * Appends the tables of a join chain from left to right, expanding each nested join depth
     * first at its place in the chain.
     */
    private static void flattenInto(SqlTable table, List<SqlTable> target) {
        // Walk the join chain
        while (table != null) {
            // Nested join ?
            SqlTable nested = table.getNestedJoin();
            if (nested != null) {
                flattenInto(nested, target);
            } else {
                target.add(table);
            }
            // Evaluate the next
            SqlJoin join = table.getJoin();
            table = join == null ? null : join.getTable();
        }
    }
    
    /**
     * Visits the right side first and inserts at index 0, so the final list reads left to right.
     * For example, a JOIN b JOIN c inserts c, then b, then a, giving [a, b, c].
     */
    private static void prependTable(List<SqlTable> target, SqlTable current) {
        // Right first
        if (current.hasJoin()) {
            SqlTable nextTable = current.getJoin().getTable();
            prependTable(target, nextTable);
        }
        // If Nested join - recurse
        SqlTable nested = current.getNestedJoin();
        if (nested == null) {
            target.add(0, current);
        } else {
            prependTable(target, nested);
        }
    }

    /**
     * Returns the concrete tables behind one FROM entry: either the tables of its nested join in
     * left-to-right order or the entry itself, followed by the pseudo table of each chained CROSS
     * APPLY in order.
     */
    public static List<SqlTable> expandTableSources(SqlTable table) {
        List<SqlTable> sources = new ArrayList<SqlTable>();
        if (table.getNestedJoin() != null) {
            prependTable(sources, table.getNestedJoin());
        } else {
            sources.add(table);
        }
        SqlCrossApply cross = table.getCrossApply();
        while (cross != null) {
            sources.add(cross.getPseudoTable());
            cross = cross.getCrossApply();
        }
        return sources;
    }
    
    /**
     * Dispatches on the column model type. Constants, DISTINCT FROM columns, formulas, columns
     * wrapping an expression, and plain or wildcard columns each get their own node kind; anything
     * else is rejected. Formulas split further into aggregates, window functions, pivot and
     * unpivot markers, special nodes, server-side functions and resolved local functions. Their
     * parameters are built through createExpressionNode and attached beneath the new node.
     */
    private ExpressionNode createColumnNode(SqlColumn c, FilterNode parent, boolean inGroup, List<SqlTable> sourceTables) throws Exception {
        if (c instanceof SqlConstantColumn) {        
            return new ConstantNode((SqlConstantColumn) c, parent, c.getAlias());
        } else if (c instanceof SqlDistinctFromColumn) {
            return createDistinctFromNode(c, parent, sourceTables);
        } else if (c instanceof SqlFormulaColumn) {
            SqlFormulaColumn fcol = (SqlFormulaColumn)c;

            ExpressionNode result = null;
            String funcName = fcol.getColumnName();
            // Upper-cased once so that the set lookups and the startsWith test below ignore case.
            // A null name stays null and fails each of the name checks.
            if (funcName != null) {
                funcName = funcName.toUpperCase();
            }
            if (isAggregateFunction(funcName) || isWindowFunction(funcName)) {
                // Aggregates cannot be nested
                if (parent != null && parent.hasAggregate()) {
                    throw ErrorClassifier.create(new ErrorRecord(393217, "Cannot perform an aggregate function on an expression containing an aggregate"));
                }

                SqlOverClause overClause = fcol.getOverClause();
                if (overClause != null) {
                    // Window function with OVER() clause, including PARTITION BY and ORDER BY
                    if (!isWindowFunction(funcName)) {
                        throw ErrorClassifier.create(new ErrorRecord(393220, "Window function '" + funcName + "' is not supported."));
                    }
                    // With a parent, OVER is accepted only directly under an ORDER BY that is not
                    // a GROUP BY, not inside an aggregate and not inside another window. A null
                    // parent, as for a SELECT list item, is always accepted.
                    if (parent != null && (!parent.isOrderBy() || parent.isGroupBy() || parent.hasAggregate() || parent.isWindowed())) {
                        throw ErrorClassifier.create(new ErrorRecord(393217, "Function with the OVER window is valid only in the SELECT list or in the ORDER BY clause."));
                    }

                    result = new WindowFunctionNode(fcol, overClause.getFrameClause(), parent);
                } else {
                    // Without OVER, names that are only window functions are rejected. Names found
                    // in both sets become a sliced server-side node when slicing is possible and
                    // the arguments point to one non-nested source table; otherwise they fall
                    // through to the aggregate nodes below.
                    if (isWindowFunction(funcName)) {
                        // Window function is explicitly required (missing OVER clause)
                        if (!isAggregateFunction(funcName)) {
                            throw ErrorClassifier.create(new ErrorRecord(393217, "Window function '" + funcName + "' requires OVER clause."));
                        }
                        if (SlicedAggregateRewriter.canSlice(getQueryContext())) {
                            SqlTable singleSourceTable = findSingleSourceTable(fcol, inGroup, sourceTables);
                            if (singleSourceTable != null && !singleSourceTable.isNestedQueryTable()) {
                                return new ServerSideFunctionNode(true, fcol, parent, singleSourceTable);
                            }
                        }
                    }
                    // Names starting with the pivot aggregation marker get a
                    // PivotAggregationColumn; every other aggregate gets an AggregateFunctionNode.
                    if (funcName.startsWith("_@@@PIVOT_AGGREGATION@@@_")) {
                        result = new PivotAggregationColumn(fcol, parent);
                    } else {
                        result = new AggregateFunctionNode(fcol, parent);
                    }
                }
            } else if (NameUtils.equalsIgnoreCaseNullSafe(funcName, "_@@@UNPIVOT@@@_")) {
                result = new UnpivotColumn(fcol, parent);
            } else if (NameUtils.equalsIgnoreCaseNullSafe(funcName, "_@@@PIVOT@@@_")) {
                result = new PivotNode(fcol, parent);
            } else if (NameUtils.equalsIgnoreCaseNullSafe(funcName, "DISTINCT")) {
                result = new DistinctNode(fcol, parent);
            } else if (NameUtils.equalsIgnoreCaseNullSafe(funcName, SpecialFunctionNode.NAME)) {
                result = new SpecialFunctionNode(funcName, parent, getQueryContext());
            } else if (NameUtils.equalsIgnoreCaseNullSafe(funcName, AltFunctionNode.NAME)) {
                result = new AltFunctionNode(funcName, parent, getQueryContext());
            } else {
                
                // Any remaining name is resolved through the connection's function resolver for
                // this statement, and an unresolved function is rejected as unsupported.
                ConnectionSettings settings = getQueryContext().getConnectionSettings();
        
                // Get the function
                IFunctionResolver fres = settings.getFunctionResolver(getStatement());
                IFunction func = fres.resolveFunction(fcol, false);
                if (func == null) {
                    throw ErrorClassifier.create(new ErrorRecord(393220, "Function '" + funcName + "' is not supported."));
                }
                // A server-side function is pushed to the source when its arguments point to a
                // single table and the resolver accepts it for that table. Otherwise it is kept
                // only if a local function spec is found and its minimum and maximum argument
                // counts cover the actual count. For example, a spec allowing one to two arguments
                // accepts f(a, b) but rejects f(a, b, c).
                if (func != null && func.isServerSideFunction()) {
                    SqlTable sourceTable = findSingleSourceTable(fcol, inGroup, sourceTables);
                    if (sourceTable != null && fres.isServerSideFunction(sourceTable, fcol, false)) {
                        // Create the node
                        return new ServerSideFunctionNode(false, fcol, parent, sourceTable);
                    } else {                        
                        IFunction functionSpec = null;
                        try {
                            functionSpec = fres.lookup(funcName, 1, null);
                        } catch (Exception ex) { 
                            // Treated as missing
                        }
                        // Only accepted with a matching local implementation
                        int pcount = fcol.getParameters().size();
                        if (functionSpec == null || functionSpec.getMinArgs() > pcount || functionSpec.getMaxArgs() < pcount) {
                            throw ErrorClassifier.create(new ErrorRecord(393220, "Statement clause with server-side function is not supported: " + SqlBuilder.createBuilder().buildExpr(fcol)));
                        }
                        
                    }                    
                } else if (isStreamingWindow(fcol)) {
                    // Wrapped column will replace streaming col at the end
                    fcol = ((FormulaWrapperNode) FormulaWrapperNode.wrap(fcol, parent)).getWrappedColumn();
                }
                // A streaming window becomes a FormulaWrapperNode result, and fcol is switched to
                // the wrapped column, so the parameters attached below are those of the wrapped
                // column.
                if (isStreamingWindow(fcol)) {
                    // Wrap it for streaming processor
                    FormulaWrapperNode wrappedFormula = (FormulaWrapperNode) FormulaWrapperNode.wrap(fcol, parent);
                    fcol = wrappedFormula.getWrappedColumn();
                    result = wrappedFormula;

                } else {                    
                    // Every other resolved function gets its node from NodeFactory for the
                    // statement's dialect.
                    result = NodeFactory.createNode(getDialect(), fcol, settings, parent);
                }
            }
            
            // Parameters are converted recursively and attached in argument order, so nested calls
            // and operations form a subtree under this node.
            int index = 0;
            for (SqlExpression cur : fcol.getParameters()) {
                // The expression might needs to be converted
                result.attach(null, createExpressionNode(cur, null, index != 0 ? null : result, null, inGroup, sourceTables));
            }
            // The OVER clause is bound only after the arguments are attached, and only when the
            // node built is a WindowNode.
            if (fcol.getOverClause() != null && result instanceof WindowNode) {
                applyWindowClause(fcol.getOverClause(), (WindowNode) result, sourceTables);
            }
                
            return result;
        } else if (c.getExpr() != null) {
            // Column wrapping an expression
            return createExpressionNode(c.getExpr(), c.getAlias(), parent, null, inGroup, sourceTables);
            
        } else if (c instanceof SqlGeneralColumn || c instanceof SqlWildcardColumn) {
            // The model's wildcard column (the * of COUNT(*) or t.*) is not a SqlGeneralColumn.
            SqlTable coltable = c.getTable();
            // A wildcard whose table alias starts with that fixed prefix becomes a
            // NestedWildcardNode at level 0; this node counts as deferred except while it is being
            // evaluated.
            if (c instanceof SqlWildcardColumn && 
                    coltable != null &&
                    coltable.getAlias() != null && 
                    coltable.getAlias().startsWith("NESTED_QUERY_mq1234567890")) {
                return new NestedWildcardNode(0, c.getColumnName(), coltable);
            }
            GeneralColumnNode node = new GeneralColumnNode(c, parent, coltable);
            // If the column's table has no alias - (re)try to bind it to a source table
            if (!(c instanceof SqlWildcardColumn) && coltable != null && !coltable.hasAlias()) {
                // Returns the same node, possibly rebound to the single FROM entry that matches
                // its table name.
                return bindSourceTable(node, sourceTables);
            }
            return node;
        }

        // Reached by a column model that is none of the kinds above and wraps no expression.
        throw ErrorClassifier.create(new ErrorRecord(393220, "Not supported clause: " + c.getColumnName()));
    }

    /**
     * Builds the DISTINCT FROM node through NodeFactory and gives it one child: a predicate that
     * compares the left and right operands with DISTINCT_FROM, or with NOT_DISTINCT_FROM when the
     * column is negated. The child is always built with grouping off, whatever the caller's
     * context.
     */
    private ExpressionNode createDistinctFromNode(SqlColumn current, FilterNode parent, List<SqlTable> sourceTables) throws Exception {
        SqlDistinctFromColumn distinct = (SqlDistinctFromColumn) current;
    
        ConnectionSettings settings = getQueryContext().getConnectionSettings();

        ExpressionNode result = NodeFactory.createNode(getDialect(), current, settings, parent);
        // The expression might needs to be converted        
        PredicateNode left = (PredicateNode) createExpressionNode(new SqlCriteria(distinct.getLeft(), 
                distinct.isNotDistinct() ? ComparisonType.NOT_DISTINCT_FROM : ComparisonType.DISTINCT_FROM,
                distinct.getRight()), null, result, null, false, sourceTables);
        result.attach(null, left);
        return result;
    }

    /**
     * Binds a window's PARTITION BY and ORDER BY through bindGroupingAndOrdering, which attaches
     * the resulting nodes to the window. It works on a clone of the ORDER BY collection, because
     * partition terms may be prefixed to it.
     */
    private void applyWindowClause(SqlOverClause overClause, WindowNode window, List<SqlTable> sourceTables) throws Exception {
        SqlCollection<SqlExpression> groupBy = overClause.getPartitionClause();
        SqlCollection<SqlOrderSpec> orderBy = (SqlCollection<SqlOrderSpec>) overClause.getOrderClause().clone();
        
        // Drop the ORDER BY clause when it sorts ascending by exactly the PARTITION BY columns
        if (!window.isSealed() && orderBy != null && orderBy.size() > 0 && groupBy != null && groupBy.size() == orderBy.size()) {
            // For example, PARTITION BY a, b ORDER BY a, b drops the ORDER BY, while ORDER BY b, a
            // or ORDER BY a DESC keeps it. Only bare columns with equal column and table names
            // count, and a sealed window is never changed.
            boolean partitionOrderSame = true;
            for (int i = 0; i < orderBy.size(); i++) {
                SqlOrderSpec spec = orderBy.get(i);
                if (spec.getOrder() != SortOrder.Asc) {
                    partitionOrderSame = false;
                    break;
                }
                SqlExpression groupExpr = groupBy.get(i);
                SqlExpression orderExpr = spec.getExpr();
                if (!(groupExpr instanceof SqlColumn) || !(orderExpr instanceof SqlColumn)) {
                    partitionOrderSame = false;
                    break;
                }
                SqlColumn groupCol = (SqlColumn) groupExpr;
                SqlColumn orderCol = (SqlColumn) orderExpr;
                if (!NameUtils.equalsIgnoreCaseNullSafe(groupCol.getColumnName(), orderCol.getColumnName())) {
                    partitionOrderSame = false;
                    break;
                }
                if (!NameUtils.equalsIgnoreCaseNullSafe(groupCol.getTableName(), orderCol.getTableName())) {
                    partitionOrderSame = false;
                    break;
                }
            }
            if (partitionOrderSame) {
                orderBy = null;
            }
        }
        // Otherwise the partition terms are prepended as ascending specs in their original order,
        // so rows sort by partition first. For example, PARTITION BY a ORDER BY c becomes ORDER BY
        // a, c.
        if (orderBy != null && orderBy.size() > 0 && groupBy != null) {
            for (int i = groupBy.size() - 1; i >= 0; i--) {
                SqlExpression groupExpr = groupBy.get(i);
                orderBy.add(0, new SqlOrderSpec(groupExpr, SortOrder.Asc, true, true));
            }
        }

        // Push to the binder
        needsGrouping = bindGroupingAndOrdering(groupBy, orderBy, sourceTables, null, window, true);
    }

    /**
     * Builds each argument as a detached expression, which is neither bound nor registered, and
     * collects the aliased tables that its column references name. Exactly one alias yields that
     * table. With no aliased table, the only source table is used, if there is one; anything else
     * gives null. For example, f(o.a, o.b) yields o, and f(o.a, i.b) yields null.
     */
    private SqlTable findSingleSourceTable(SqlFormulaColumn fcol, boolean inGroup, List<SqlTable> sourceTables) throws Exception {
        HashMap<String, SqlTable> tables = new HashMap<String, SqlTable>();
        for (SqlExpression cur : fcol.getParameters()) {
            ExpressionNode sub = createExpressionNode(cur, fcol.getAlias(), null, null, inGroup, sourceTables);
            // Collect the referred tables
            collectAliasedTables(sub, tables);
        }
        if (tables.size() == 1) {
            for (SqlTable item : tables.values()) {
                return item;
            }
        } else if (tables.size() == 0 && sourceTables.size() == 1) {
            // Missing table is only fine when it's one inner table
            return sourceTables.get(0);
        }
        return null;
    }
                                               
    /**
     * Walks the tree depth first and records each column reference's table under its upper-cased
     * alias, skipping null aliases and ColumnNode.DEFAULT_ALIAS. Aliases that differ only in case
     * therefore count as one table.
     */
    private void collectAliasedTables(FilterNode node, HashMap<String, SqlTable> tables) throws Exception {
        if (node.getChildren() != null) {
            for (FilterNode child : node.getChildren()) {
                collectAliasedTables(child, tables);
            }
        }
        if (node instanceof ColumnRef) {
            ColumnRef nodeColumn = (ColumnRef) node;
            SqlTable nodeTable = nodeColumn.getTable();
            if (nodeTable != null) {
                String alias = nodeTable.getAlias();
                if (alias != null && !alias.equalsIgnoreCase(ColumnNode.DEFAULT_ALIAS)) {
                    tables.put(alias.toUpperCase(), nodeTable);
                }
            }
        }
    }

    /**
     * Converts a condition into a node tree. Logical combinations become a LogicalNode,
     * comparisons a PredicateNode, NOT a NegationNode and EXISTS an ExistsNode. Each operand is
     * built with the new node as its parent, carrying the join and grouping flags.
     */
    private ExpressionNode createConditionNode(SqlConditionNode condition, String alias, FilterNode parent, SqlJoin join,
                                               boolean inGroup, List<SqlTable> sourceTables) throws Exception {
        if (condition instanceof SqlCondition) {
            LogicalNode logicalNode = new LogicalNode((SqlCondition) condition, parent, join, inGroup);

            // The expression might needs to be converted
            ExpressionNode cur = createExpressionNode(((SqlCondition)condition).getLeft(), null, logicalNode, null, inGroup, sourceTables);
            logicalNode.setLeft(cur);
            
            // The expression might needs to be converted                    
            cur = createExpressionNode(((SqlCondition)condition).getRight(), null, logicalNode, null, inGroup, sourceTables);
            logicalNode.setRight(cur);
            return logicalNode;

            
        } else if (condition instanceof SqlCriteria) {
            PredicateNode predicate = new PredicateNode((SqlCriteria) condition, parent, join, inGroup);
            SqlExpression leftExpr = ((SqlCriteria)condition).getLeft();
            SqlExpression rightExpr = ((SqlCriteria)condition).getRight();
            if (leftExpr == null && rightExpr != null) {
                // A missing operand becomes TRUE
                leftExpr = new SqlValueExpression(SqlValueType.BOOLEAN, "true");
            }
            if (rightExpr == null && leftExpr != null) {
                rightExpr = new SqlValueExpression(SqlValueType.BOOLEAN, "true");
            }

            ExpressionNode leftNode = createExpressionNode(leftExpr, null, predicate, null, inGroup, sourceTables);
            ExpressionNode rightNode = createExpressionNode(rightExpr, null, predicate, null, inGroup, sourceTables);
            
            predicate.setLeft(leftNode);
            predicate.setRight(rightNode);                     
            return predicate;

            
        } else if (condition instanceof SqlConditionNot) {
            NegationNode negation = new NegationNode((SqlConditionNot) condition, parent, join, inGroup);

            // The negated condition is built recursively as the only child, sharing the same join
            // and grouping flags.
            negation.attach(null, createConditionNode((SqlConditionNode) ((SqlConditionNot)condition).getCondition(), null, negation, join, inGroup, sourceTables));               
            return negation;

            
        } else if (condition instanceof SqlConditionExists) {
            // EXISTS clause
            SqlQueryStatement subquery = ((SqlConditionExists) condition).getSubQuery();
            // A child binder finds the subquery's references to the current source tables;
            // ExistsNode receives them together with a subquery expression wrapping the statement.
            List<SubqueryRef> result = createSubqueryNodes(subquery, sourceTables);
            SqlSubQueryExpression expr = new SqlSubQueryExpression(subquery);

            return new ExistsNode(result, 
                                  expr, 
                                  alias, 
                                  parent, 
                                  inGroup, 
                                  this.context,
                                  getQueryContext());
        }

        // Any other condition type is rejected, and the message includes the condition's text.
        throw ErrorClassifier.create(new ErrorRecord(393220, "Expression is not supported by condition clause: " + condition.toString()));
    }

    /**
     * Binds the subquery in a child binder with an AliasResolver visitor attached. Then, for each
     * flattened outer table, it asks the resolver which subquery columns refer to that table's
     * alias. Each match becomes a SubqueryRef tied to the outer table. An outer table whose
     * lower-cased alias is redefined inside the subquery over the same table name is skipped,
     * because the subquery's own table shadows it.
     */
    private List<SubqueryRef> createSubqueryNodes(SqlQueryStatement subquery, List<SqlTable> sourceTables) throws Exception {
        // Create sub binder to resolve the columns externally
        SelectBinder subBinder = new SelectBinder(
                getQueryContext(), 
                this.context,
                subquery, 
                null);

        AliasResolver resolver = new AliasResolver(getQueryContext());
        resolver.init();
        subBinder.addVisitor(resolver);
        
        ArrayList<SubqueryRef> result = new ArrayList<SubqueryRef>();
        Hashtable<String, SqlTable> aliases = new Hashtable<String, SqlTable>();
        collectTableAliases(subquery.getTable(), aliases);
        
        // Nested joins are flattened so that each joined table's alias is tried separately against
        // the subquery.
        List<SqlTable> outerTables = flattenTables(sourceTables);
        
        // Resolve the outer columns referenced by the subquery, table by table
        for (SqlTable table : outerTables) {
            String key = table.getAlias();
            if (!NameUtils.isNullOrEmpty(key)) {
                key = key.toLowerCase();
            }
            if (key != null && aliases.containsKey(key)) {
                SqlTable original = aliases.get(key);
                if (NameUtils.equalsIgnoreCaseNullSafe(table.getName(), original.getName())) {
                    // The table is already defined by subquery - cannot be referenced externally
                    continue;
                }
            }
            // Let the resolver find the columns by table
            List<ColumnRef> cols = resolver.resolve(table.getAlias());
            for (ColumnRef colRef : cols) {
                result.add(new SubqueryRef(colRef, table));
            }
        }

        return result;
    }

    /**
     * Gives every SELECT without a FROM, including each side of a UNION, however deeply nested, a
     * placeholder table named #dummy, so a table-less subquery such as SELECT 1 still has a table
     * to bind against.
     */
    private void ensureSelectTable(SqlQueryStatement stmt) {
        if (stmt instanceof SqlSelectStatement) {
            if (stmt.getTable() == null) {
                SqlTable tbl = SqlTable.createBuilder("#dummy").build();
                stmt.setTable(tbl);
            }
        } else if (stmt instanceof SqlSelectUnionStatement) {
            ensureSelectTable(((SqlSelectUnionStatement) stmt).getLeft());
            ensureSelectTable(((SqlSelectUnionStatement) stmt).getRight());
        }
    }

    /**
     * Central dispatcher for expressions. A null expression becomes a NULL value. Columns and
     * conditions go to their own builders, literals and values become NullValueColumn nodes, and
     * operations become EXPR formulas. Subqueries become scalar, multi-column, outer-referencing
     * or pushable nodes, and expression lists become a list node. A subquery that is neither a
     * SELECT nor a UNION falls through to the error.
     */
    private ExpressionNode createExpressionNode(SqlExpression cur, String alias,  
                                                FilterNode parent, SqlJoin join,
                                                boolean inGroup, List<SqlTable> sourceTables) throws Exception {
        if (cur == null) {
            cur = new SqlValueExpression(SqlValue.getNullValueInstance());
        }
        if (cur instanceof SqlColumn) {
            return createColumnNode((SqlColumn) cur, parent, inGroup, sourceTables);
        } else if (cur instanceof SqlConditionNode) {
            return createConditionNode((SqlConditionNode) cur, alias, parent, join, inGroup, sourceTables);
        } else if (cur instanceof SqlLiteralExpression) {
            // A literal is carried as a STRING value expression inside a NullValueColumn.
            SqlValueExpression child = new SqlValueExpression(SqlValueType.STRING, ((SqlLiteralExpression) cur).getLiteralValue());   
            return new NullValueColumn(child, parent, alias);
        } else if (cur instanceof SqlValueExpression) {
            return new NullValueColumn((SqlValueExpression) cur, parent, alias);
        } else if (cur instanceof SqlOperationExpression) {
            return createOperationNode((SqlOperationExpression) cur, alias, parent, inGroup, sourceTables);
        } else if (cur instanceof SqlSubQueryExpression) {
            SqlQueryStatement subquery = ((SqlSubQueryExpression) cur).getQuery();
            if (subquery instanceof SqlSelectStatement || subquery instanceof SqlSelectUnionStatement) {
                ensureSelectTable(subquery);
                // Is the subquery the right side of an IN predicate ?
                boolean correlated = parent != null && parent instanceof PredicateNode && ((PredicateNode) parent).isSubQueryIn();
                if (correlated) {
                    // Takes a parent's definition to find correlated columns
                    QueryDefinition parentDef = getQueryContext().getDefinition();
                    SubqueryScalarNode.Context subCtx = new SubqueryScalarNode.Context(parentDef, sourceTables);
                    // A single select column gives a SubqueryScalarNode. Any other count gives a
                    // SubqueryColumnsNode that is told the count. Both share a context made of the
                    // parent query definition and the current source tables.
                    int count = subquery.getColumns().size();
                    if (count == 1) {
                        SubqueryScalarNode subquerycol = new SubqueryScalarNode((SqlSubQueryExpression) cur, 
                                                                                alias, 
                                                                                (PredicateNode) parent, 
                                                                                inGroup, 
                                                                                this.context, 
                                                                                getQueryContext(),
                                                                                subCtx);
                        return subquerycol;
                    } else {
                        SubqueryColumnsNode subquerycol = new SubqueryColumnsNode((SqlSubQueryExpression) cur, 
                                                                                  alias, 
                                                                                  (PredicateNode) parent, 
                                                                                  inGroup, 
                                                                                  this.context, 
                                                                                  getQueryContext(), 
                                                                                  subCtx,
                                                                                  count);
                        return subquerycol;
                    }
                } else {
                    // Outside an IN predicate, a child binder looks for outer references. With at
                    // least one, a SubqueryListNode is built, with its exists flag set only when
                    // the subquery has a parent node; with none, the subquery becomes a
                    // PushableMarker.
                    List<SubqueryRef> result = createSubqueryNodes(subquery, sourceTables);
                    if (result != null && result.size() != 0) {
                        // Subquery referencing outer columns
                        boolean existsKeyword = parent != null;
                        return new SubqueryListNode(existsKeyword, result, (SqlSubQueryExpression) cur, alias, parent, inGroup, this.context, getQueryContext());
                    }
                    // Otherwise a subquery without outer references
                    return new PushableMarker((SqlSubQueryExpression) cur, alias, parent, inGroup, this.context, getQueryContext());
                }
            }
        } else if (cur instanceof SqlExpressionList) {
            return createExpressionListNode((SqlExpressionList) cur, alias, parent, join, inGroup, sourceTables);
        }

        throw ErrorClassifier.create(new ErrorRecord(393220, "Expression is not supported: " + cur.toString()));
    }

    /**
     * Each element is built with the list node as parent and attached in order, so a three-element
     * list yields three children in the same order.
     */
    private ExpressionNode createExpressionListNode(SqlExpressionList exprList, String alias, FilterNode parent, SqlJoin join,
                                                    boolean inGroup, List<SqlTable> sourceTables) throws Exception {
        SqlExpression[] expressions = exprList.getExprList();
        ExpressionListNode result = new ExpressionListNode(parent);
        for (SqlExpression expr : expressions) {
            ExpressionNode cur = createExpressionNode(expr, alias, result, join, inGroup, sourceTables);
            result.attach(null, cur);
        }
        return result;
    }

    /**
     * Rewrites a binary operation as the formula EXPR with the operator text as a STRING first
     * argument, followed by the left and right operands, then builds it like any other function
     * call. For example, a + b becomes EXPR with the operator, a and b.
     */
    private ExpressionNode createOperationNode(SqlOperationExpression operation, String alias,
                                               FilterNode parent, boolean inGroup, List<SqlTable> sourcesTables) throws Exception {
        // Pretend the operation is a function and create FormulaColumn from it
        SqlCollection<SqlExpression> args = new SqlCollection<SqlExpression>();
        args.add(new SqlValueExpression(SqlValueType.STRING, operation.getOperatorAsString()));
        args.add(operation.getLeft());
        args.add(operation.getRight());
        SqlFormulaColumn fcol = new SqlFormulaColumn("EXPR", alias, args);
        return createColumnNode(fcol, parent, inGroup, sourcesTables);
    }
    
    /**
     * Returns the column references under node, depth first, for the caller to bind. A deferred
     * ORDER BY reference directly under the root that evaluates to a number is read as a 1-based
     * select list position. ORDER BY, GROUP BY and windowed references otherwise look for a select
     * column with a matching alias. A matched reference is replaced in its parent by a node built
     * from that select column, and that node's own references are returned instead.
     */
    protected ArrayList<ColumnRef> collectMatchingColumns(FilterNode node,
                                                          SqlCollection<SqlColumn> selectColumns,
                                                          SqlJoin join,
                                                          boolean inGroup, List<SqlTable> sourceTables) throws Exception {
        ArrayList<ColumnRef> result = new ArrayList<ColumnRef>();
        if (node == null) {
            return result;
        }
        List<ExpressionNode> children = node.getChildren();
        if (children != null) {
            // Children are copied to an array because a child may be replaced in its parent during
            // the recursion.
            ExpressionNode[] childrenCopy = children.toArray(new ExpressionNode[children.size()]);
            for (ExpressionNode child : childrenCopy) {
                ArrayList<ColumnRef> nestedResult = collectMatchingColumns(child, selectColumns, join, inGroup, sourceTables);
                result.addAll(nestedResult);
            }
        }
        if (node instanceof ColumnRef && !(node instanceof ExistsNode)) {
            ColumnRef colNode = (ColumnRef) node;
            
            // Match order by/group by with column position
            int index = -1;
            if (selectColumns != null && colNode.isOrderBy() && colNode.isDeferred()) {
                FilterNode parent = colNode.getParent();
                // Only a number that is a whole sort term counts as a position, so ORDER BY 2 is a
                // position, but the 2 in ORDER BY 2 + a sits under an EXPR node and is not.
                if (parent != null && parent.getParent() == null) {
                    SqlExpression expr = colNode.getExpression();
                    if (expr != null && expr.isEvaluatable()) {
                        // Might be an integer
                        SqlValue sqlVal = expr.evaluate();
                        if (sqlVal != null && sqlVal.getValueType() == SqlValueType.NUMBER) {                         
                            index = sqlVal.getValueAsInt(-1);
                        }
                    }
                }
                if (index >= 0) {
                    // Lineal index
                    if (index == 0 || index > selectColumns.size()) {
                        throw ErrorClassifier.create(new ErrorRecord(393217, "The ORDER BY position number " + index + " is out of range of the number of items in the select list."));
                    }
                    index--;                 
                }
            }
            // For order by and group by search for first matching column index
            if (index < 0 && (colNode.isOrderBy() || colNode.isGroupBy() || colNode.isWindowed())) {
                index = findColumnIndex(colNode, selectColumns);
            }
            if (index >= 0) {
                // For example, SELECT a + b AS s ... ORDER BY s replaces the s reference with a
                // fresh a + b node, and a and b are the references returned for binding.
                SqlColumn selectCol = selectColumns.get(index);
                FilterNode parent = colNode.getParent();
                ExpressionNode selectNode = createExpressionNode(selectCol, selectCol.getAlias(), parent, join, inGroup, sourceTables);
                if (parent != null) {
                    parent.replaceChild(colNode, selectNode);
                }                                        
                // The select list is passed as null here, so the replacement's own references are
                // not matched against aliases a second time.
                return collectMatchingColumns(selectNode, null, join, inGroup, sourceTables);
            }
            result.add(colNode);
        }

        return result;
    }

    /**
     * Delegates to resolveTableSource, which subclasses may override.
     */
    private SqlTable resolveJoinedTable(SqlStatement statement, SqlTable table) {
        return resolveTableSource(statement, table);
    }

    /**
     * Matches the statement's GROUP BY and ORDER BY against its select list. The current
     * needsGrouping is passed in as inherited, so a window clause met while binding the SELECT
     * list, which happens first, keeps grouping required.
     */
    private void resolveSelection(SqlStatement statement, ArrayList<SqlTable> sourceTables) throws Exception {
        SqlCollection<SqlExpression> groupBy = getGroupByExprs(statement);
        SqlCollection<SqlOrderSpec> orderBy = getOrderBySpecs(statement);
        SqlCollection<SqlColumn> selectColumns = getSelectColumns(statement);
        needsGrouping = bindGroupingAndOrdering(groupBy, orderBy, sourceTables, selectColumns, null, needsGrouping);
    }

    /**
     * These getters route through overridable protected hooks, which by default read the SELECT
     * statement's collections.
     */
    private SqlCollection<SqlExpression> getGroupByExprs(SqlStatement statement) throws Exception {
        return getGroupByCollection(statement);
    }

    private SqlCollection<SqlOrderSpec> getOrderBySpecs(SqlStatement statement) throws Exception {
        return getOrderByCollection(statement);
    }

    private SqlCollection<SqlColumn> getSelectColumns(SqlStatement statement) throws Exception {
        return getColumnCollection(statement);
    }

    private void bindHaving(SqlStatement statement, ArrayList<SqlTable> sourceTables) throws Exception {
        bindHavingClause(statement, sourceTables);
    }

    private void applyPaging(SqlStatement statement, BindResult result) throws Exception {
        applyLimitOffset(statement, result);
    }

    /**
     * An empty source list is skipped, because expandJoinChain requires exactly one entry.
     */
    private void expandJoins(ArrayList<SqlTable> sourceTables) throws Exception {
        if (sourceTables.size() > 0) {
            expandJoinChain(sourceTables);
        }
    }

    private void bindSubqueries(BindResult result, ArrayList<SqlTable> sourceTables) throws Exception {
        bindSubqueryTables(result, sourceTables);
    }

    /**
     * Starts from a null list, so the result stays null when no nested join yields a
     * JoinCondition.
     */
    private void assignJoinConditions(BindResult result, ArrayList<SqlTable> sourceTables) throws Exception {
        result.setJoinConditions(collectNestedJoinSources(sourceTables, null));
    }

    private void bindStatementColumns(SqlStatement statement, ArrayList<SqlTable> sourceTables) throws Exception {
        bindSelectColumns(statement.getColumns(), sourceTables);
    }
    
    /**
     * Finds the select column whose alias equals the reference's base name, ignoring case. If the
     * reference has a table alias, a select column with an equal non-empty table alias wins at
     * once, one with a different alias is skipped, and one without an alias counts as a plain
     * match; a second plain match is ambiguous. For example, with SELECT x.a AS c, y.b AS c, ORDER
     * BY y.c picks index 1. It returns -1 with no match or no select list.
     */
    private int findColumnIndex(ColumnRef colNode, SqlCollection<SqlColumn> selectColumns) throws Exception {
        if (selectColumns == null) {
            return -1;
        }
        String colName = colNode.getBaseName();
        SqlTable table = colNode.getTable();
        String tableAlias = table == null ? null : table.getAlias();
        int index = -1;
        int result = -1;
        for (SqlColumn col : selectColumns) {
            index++;
            if (NameUtils.equalsIgnoreCaseNullSafe(colName, col.getAlias())) {
                // Check if there is additional criteria to match the table alias
                if (tableAlias != null) {
                    SqlTable selTable = col.getTable();
                    String selAlias = selTable == null ? null : selTable.getAlias();
                    if (!NameUtils.isNullOrEmpty(selAlias)) {
                        if (NameUtils.equalsIgnoreCaseNullSafe(selAlias, tableAlias)) {
                            result = index;
                            break;
                        }
                        continue;
                    }
                }
                // Possibly AMBIGUOUS
                if (result >= 0) {
                    throwAmbiguousColumn(colName, table);
                }
                result = index;
            }
        }
        return result;
    }
    
    /**
     * Builds OrderByNode trees for ORDER BY and GROUP BY, matches them against the select list,
     * binds their columns and returns whether grouping is required. With neither clause, the
     * inherited flag is returned unchanged. Grouping is required when it is inherited, when there
     * is no GROUP BY, when an ORDER BY reference is aggregated or late bound, or when an ORDER BY
     * term has no equivalent GROUP BY term. For a window, the nodes are attached to it.
     */
    private boolean bindGroupingAndOrdering(SqlCollection<SqlExpression> groupBy, SqlCollection<SqlOrderSpec> orderBy,
            List<SqlTable> sourceTables, SqlCollection<SqlColumn> selectColumns,
            WindowNode window, 
            boolean inheritGrouping) throws Exception {
        boolean isGroupEmpty = groupBy == null || groupBy.size() == 0;
        boolean isOrderEmpty = orderBy == null || orderBy.size() == 0;
        if (isGroupEmpty && isOrderEmpty) {
            return inheritGrouping;
        }
        boolean groupRequired = inheritGrouping || isGroupEmpty;
        OrderByNode orderByNode = null;
        ArrayList<ColumnRef> orderByChildren = null;

        if (orderBy != null && orderBy.size() > 0) {
            // Create parent for all order by columns
            Hashtable<ExpressionNode, SqlOrderSpec> specsByNode = new Hashtable<ExpressionNode, SqlOrderSpec>();
            orderByNode = new OrderByNode(null, orderBy, window);
            orderByNode.setSpecs(specsByNode);
            for (SqlOrderSpec spec : orderBy) {
                ExpressionNode exprNode = createExpressionNode(spec.getExpr(), null, orderByNode, null, false, sourceTables);
                orderByNode.attach(null, exprNode);
                specsByNode.put(exprNode, spec);
            }

            // Pre-bind to result list first, back and forth
            ArrayList<ColumnRef> result = collectMatchingColumns(orderByNode, selectColumns, null, false, sourceTables);
            for (ColumnRef colNode : result) {
                bindColumn(colNode, sourceTables);
            }

            // Collect all that are bound again to figure out if there are aggregate functions or late bound
            orderByChildren = collectMatchingColumns(orderByNode, null, null, false, sourceTables);

            for (ColumnRef cnode : orderByChildren) {
                if (cnode.hasAggregate() || cnode.isLateBound()) {
                    groupRequired = true;
                    break;
                }
            }
        }

        // Without required grouping the order by clause is passed to the group by node
        SqlCollection<SqlOrderSpec> thisOrderBy = groupRequired ? null : orderBy;
        // Only if group by is ACTUALLY specified
        OrderByNode groupByNode = null;
        ArrayList<ColumnRef> groupByChildren = null;
        if (groupBy != null && groupBy.size() > 0) {
            groupByNode = new OrderByNode(groupBy, thisOrderBy, window);

            for (SqlExpression groupExpr : groupBy) {
                ExpressionNode expr = createExpressionNode(groupExpr, null, groupByNode, null, false, sourceTables);
                groupByNode.attach(null, expr);
            }

            // Pre-bind to result list first, back and forth
            ArrayList<ColumnRef> result = collectMatchingColumns(groupByNode, selectColumns, null, false, sourceTables);
            for (ColumnRef colNode : result) {
                bindColumn(colNode, sourceTables);
            }
            // Collect all that are bound again
            groupByChildren = collectMatchingColumns(groupByNode, null, null, false, sourceTables);
        }
        
        // Runs only outside windows, with grouping not yet required and both clauses present.
        // ORDER BY terms are checked from last to first. A term equivalent to a GROUP BY term
        // hands its sorting to the GROUP BY node and is removed, along with its registered
        // columns. The first term without an equivalent requires grouping and stops the loop. For
        // example, GROUP BY a, b ORDER BY b, a folds both terms into the GROUP BY node.
        if (window == null && !groupRequired && orderByChildren != null && groupByChildren != null) {
            // Optimize group by 
            List<ExpressionNode> orderSubNodes = orderByNode.getChildren();
            List<ExpressionNode> groupSubNodes = groupByNode.getChildren();
            
            // Check each expression node for equivalent groupby
            for (int i = orderSubNodes.size() - 1; i >= 0; i--) {
                ExpressionNode orderSubNode = orderSubNodes.get(i);
                
                boolean gotEquivalentToGroupBy = false;
                for (int j = 0; j < groupSubNodes.size(); j++) {
                    ExpressionNode groupSubNode = groupSubNodes.get(j);
                    if (orderSubNode.isEquivalentTo(groupSubNode, getQueryContext())) {
                        // The group by node takes over the sorting
                        groupByNode.addSortNode(groupSubNode);
                        
                        // Unregister the column nodes of the order by expression
                        ArrayList<ColumnRef> colRefs = collectMatchingColumns(orderSubNode, null, null, false, sourceTables);
                        for (ColumnRef cnode : colRefs) {
                            columnNodes.removeColumnNode(cnode);
                        }
                        // Remove the subnodes from the order by clause optimizing the query
                        orderByNode.detach(orderSubNode);                        
                        gotEquivalentToGroupBy = true;
                        break;
                    }
                }
                if (!gotEquivalentToGroupBy) {
                    // Can't ignore the order by, because there is no matching group by
                    groupRequired = true;
                    break;
                }
            }
        }

        // For a window, the partition node is attached before the order node, when each exists.
        if (window != null) {
            // Bind order/group to the windowed function
            if (groupByNode != null) {
                window.attach(null, groupByNode);
            }
            if (orderByNode != null) {
                window.attach(null, orderByNode);
            }
        }

        return groupRequired;
    }
        
    /**
     * Returns the value of an all-digit string, e.g. "12" gives 12, while null, signs, spaces or
     * any other text give -1. A digit string too long for an int makes Integer.parseInt throw.
     */
    private int parseOrdinal(String text) throws Exception {
        if (text != null) {
            if (text.matches("[0-9]+")) {
                return Integer.parseInt(text);
            }
        }
        return -1;
    }
    
    /**
     * Builds a root node for a WHERE, HAVING or join condition, matches its references against
     * selectColumns, and binds every reference that remains. WHERE and join conditions pass null,
     * so no select list matching happens for them. A null condition returns null and binds
     * nothing.
     */
    private ExpressionNode bindConditionColumns(SqlConditionNode condition, ArrayList<SqlTable> sourceTables,                                        
                                      SqlJoin join, boolean inGroup, 
                                      SqlCollection<SqlColumn> selectColumns) throws Exception {
        if (condition == null) {
            return null;
        }

        // Construct and bind a tree before pushing it down
        ExpressionNode node = createExpressionNode(condition, null, null, join, inGroup, sourceTables);
                                                      
        // Pre-bind to result list first, back and forth
        ArrayList<ColumnRef> colNodes = collectMatchingColumns(node, selectColumns, join, inGroup, sourceTables);
        for (ColumnRef colNode : colNodes) {
            bindColumn(colNode, sourceTables);
        }
        return node;
    }
    
    /**
     * Sorts every registered reference by clause and, when any aggregate or GROUP BY exists,
     * checks that SELECT and ORDER BY expressions are covered by a grouping term; the windowed set
     * is checked as HAVING every time. A star is rejected in GROUP BY, when it is unresolved, or
     * inside an aggregate tree whose root is not flagged. An aggregate inside GROUP BY is rejected
     * as well.
     */
    private static void validateGroupBy(TreeMap<String, ColumnOwnerNodes> nodesByTable,
                                        QueryContext queryCtx) throws Exception {
        boolean hasAggregates = false;
        // groupNodes gathers GROUP BY terms, orderNodes ORDER BY terms, selectNodes whole SELECT
        // expressions and whereNodes unresolved windowed references; late-bound GROUP BY and ORDER
        // BY references are left out.
        HashSet<ExpressionNode> groupNodes = new HashSet<ExpressionNode>();
        HashSet<ExpressionNode> orderNodes = new HashSet<ExpressionNode>();
        HashSet<ExpressionNode> selectNodes = new HashSet<ExpressionNode>();
        HashSet<ExpressionNode> whereNodes = new HashSet<ExpressionNode>();
        // Sort the column nodes by clause
        for (ColumnOwnerNodes nodes : nodesByTable.values()) {
            FilterNode node;
            for (ColumnRef colRef : nodes.asList()) {
                if (colRef.hasAggregate()) {
                    hasAggregates = true;
                }
                if (NameUtils.equalsIgnoreCaseNullSafe(colRef.getName(), "*")) {
                    // "*" is not allowed in unresolved nodes or in GROUP BY
                    if (colRef.isUnresolved() || colRef.isGroupBy()) {
                        throwStarNotAllowed(colRef);
                    }
                    // A star inside an aggregate is allowed only when the root of its tree reports
                    // an aggregate and isFlagged; that root is cast to AggregateColumnRef.
                    if (colRef.hasAggregate()) {
                        node = colRef;
                        while (node.getParent() != null) {
                            node = node.getParent();
                        }
                        if (node.hasAggregate() && !((AggregateColumnRef) node).isFlagged()) {
                            throwStarNotAllowed(colRef);
                        }                        
                    }
                }
                // Leaf nodes only (or sub-leaf)
                if (colRef.isGroupBy()) {
                    if (colRef.hasAggregate()) {
                        throw ErrorClassifier.create(new ErrorRecord(393217, "Cannot use an aggregate in GROUP BY clause"));
                    } else if (!colRef.isLateBound()) {
                        addGroupingNode(colRef, groupNodes, false);
                    }
                    
                } else if (colRef.isOrderBy()) {
                    if (!colRef.isLateBound()) {
                        addGroupingNode(colRef, orderNodes, false);
                    }
                    
                } else if (!colRef.hasAggregate() && !colRef.isDeferred() && !isCorrelatedWindow(colRef)
                        && !colRef.isWhereFilter() && !colRef.isJoinCondition()) {
                    // Grouping needed, if not contained in aggregate functions or declared as deferred
                    if (!colRef.isUnresolved()) { 
                        // For SELECT list clause, add higher up as whole (includes the entire sub tree as grouping node)
                        addGroupingNode(colRef, selectNodes, true);
                        
                    } else if (colRef.isWindowed()) {
                        // Unresolved windowed references are kept apart and checked under the
                        // HAVING clause name below.
                        addGroupingNode(colRef, whereNodes, false);
                    }                    
                }
            }
        }
        
        // Without aggregates or GROUP BY, SELECT and ORDER BY are not checked. For example, SELECT
        // a, b ... ORDER BY c passes, but adding GROUP BY a makes b fail.
        if (hasAggregates || groupNodes.size() > 0) {
            // If aggregated - check that the nodes are covered by grouping subexpressions
            checkUnaggregatedNodes(expandStarSelections(selectNodes, queryCtx), groupNodes, "SELECT list", queryCtx);
            checkUnaggregatedNodes(orderNodes, groupNodes, "ORDER BY", queryCtx);            
        }
        checkUnaggregatedNodes(whereNodes, groupNodes, "HAVING", queryCtx);
    }
    
    /**
     * True only for server-side function nodes marked correlated; validateGroupBy exempts these
     * from the grouping check.
     */
    private static boolean isCorrelatedWindow(ColumnRef colRef) {
        return (colRef instanceof ServerSideFunctionNode) 
                && (((ServerSideFunctionNode) colRef).isCorrelated());
    }

    /**
     * Replaces each bare star in the SELECT set by one GeneralColumnNode per column, when the
     * star's table columns can be listed: from a nested query's select list, or from the
     * connection's column catalog for plain source tables. Stars that cannot be expanded stay as
     * they are. The input set is copied on the first change; with no change, the input set itself
     * is returned.
     */
    private static HashSet<ExpressionNode> expandStarSelections(HashSet<ExpressionNode> selectNodes, QueryContext queryCtx) throws Exception {
        HashSet<ExpressionNode> expanded = null;

        for (ExpressionNode node : selectNodes) {
            // Star columns need to be expanded into sub column ref columns
            if (!(node instanceof ColumnRef)) {
                continue;
            }
            ColumnRef colRef = (ColumnRef) node;
            
            // Must be a bare star
            if (!NameUtils.equalsIgnoreCaseNullSafe(colRef.getName(), "*")) {
                continue;
            }
            SqlTable colTable = colRef.getTable();
            if (colTable == null) {
                continue;
            }                
                    
            List<ColumnNode> stars = null;
            
            // Expand from the select statement of a nested query
            if (colTable.isNestedQueryTable()) {
                 SqlQueryStatement query = colTable.getQuery();
                 if (query instanceof SqlSelectStatement) {
                     stars = selectStarColumns((SqlSelectStatement) query, colTable, queryCtx);
                 }
            } else if (colTable.isSourceTable() && !colTable.isFunctionValueTable() && !colTable.isPseudoTable()) {
                // The column catalog is used for plain source tables only
                ConnectionSettings settings = queryCtx.getConnectionSettings();
                ColumnInfo[] cols = settings.getColumns(colTable.getCatalog(), colTable.getSchema(), colTable.getName());
                if (cols != null && cols.length > 0) {
                    stars = new ArrayList<ColumnNode>();
                    for (ColumnInfo col : cols) {
                        stars.add(new GeneralColumnNode(col.getColumnName(), colTable));
                    }
                }
                 
            }
            if (stars == null) {
                continue;
            }
            if (expanded == null) {
                expanded = new HashSet<ExpressionNode>();  
                // Copy the rest verbatim 
                for (ExpressionNode copy : selectNodes) {
                    expanded.add(copy);
                }
            }
            
            // Remove the star column from the set of select nodes
            expanded.remove(node);
            // Add the columns instead
            for (ColumnNode star : stars) {
                expanded.add(star);
            }

        }
        
        return expanded == null ? selectNodes : expanded;            
    }    

    /**
     * Lists a nested query's output names. A nested wildcard is expanded through tableStarColumns;
     * any other column contributes its alias, or else its column name, and nameless columns are
     * dropped. Every resulting node is tied to colTable, the outer table. A wildcard without a
     * table or one that cannot be expanded makes the whole result null, as does an empty result.
     * Names that repeat, ignoring case, raise an ambiguity error.
     */
    private static ArrayList<ColumnNode> selectStarColumns(SqlSelectStatement stmt, SqlTable colTable, QueryContext queryCtx) throws Exception {
        // Fall back to the source query and analyze the column list for star
        SqlCollection<SqlColumn> columns = stmt.getColumns();

        if (columns == null) {
            return null;
        }
        ArrayList<ColumnNode> result = new ArrayList<ColumnNode>();
        for (SqlColumn col : columns) {
            if (col instanceof SqlWildcardColumn) {
                SqlTable subTable = col.getTable();
                if (subTable == null) {
                    return null;
                }
                // Nested star again
                ArrayList<ColumnNode> subList = tableStarColumns(subTable, colTable, queryCtx);
                if (subList == null) {
                    return null;
                }
                for (ColumnNode item : subList) {
                    result.add(item);
                }
            } else {
                String aliasName = col.getAlias();
                if (NameUtils.isNullOrEmpty(aliasName)) {
                    // Might be a simple column reference
                    aliasName = col.getColumnName();
                }
                if (!NameUtils.isNullOrEmpty(aliasName)) {
                    result.add(new GeneralColumnNode(aliasName, colTable));
                }
            }
        }
        
        // Check duplicates now
        checkDuplicateNames(result);
        
        return result.size() == 0 ? null : result;
    }

    /**
     * Expands one wildcard source, either by recursing into a nested SELECT or by reading the
     * connection catalog for a plain source table. The nodes are tied to colTable, the outer
     * table, not to subTable. It returns null for other tables or an empty catalog.
     */
    private static ArrayList<ColumnNode> tableStarColumns(SqlTable subTable, SqlTable colTable, QueryContext queryCtx) throws Exception {
        if (subTable.isNestedQueryTable()) {
             SqlQueryStatement query = subTable.getQuery();
             if (query instanceof SqlSelectStatement) {
                 return selectStarColumns((SqlSelectStatement) query, colTable, queryCtx);
             }
         } else if (subTable.isSourceTable() && !subTable.isFunctionValueTable() && !subTable.isPseudoTable()) {
            // The column catalog is used for plain source tables only
            ConnectionSettings settings = queryCtx.getConnectionSettings();
            ColumnInfo[] cols = settings.getColumns(subTable.getCatalog(), subTable.getSchema(), subTable.getName());
            if (cols != null && cols.length > 0) {
                ArrayList<ColumnNode> result = new ArrayList<ColumnNode>();
                for (ColumnInfo col : cols) {
                    result.add(new GeneralColumnNode(col.getColumnName(), colTable));
                }
                return result;
            }
             
         }
         
        return null;
    }

    /**
     * Compares each non-empty name with all earlier names, ignoring case. For example, Id followed
     * by ID throws, naming the later node's table.
     */
    private static void checkDuplicateNames(ArrayList<ColumnNode> result) throws Exception {
        if (result == null) {
            return;
        }
        // Check duplicate column names        
        ArrayList<String> aliasNames = new ArrayList<String>();
        for (ColumnNode item : result) {
            String aliasName = item.getName();
            if (NameUtils.isNullOrEmpty(aliasName)) {
                continue;
            }
            for (String alias : aliasNames) {
                if (NameUtils.equalsIgnoreCaseNullSafe(alias, aliasName)) {
                    throwAmbiguousColumn(aliasName, item.getTable());
                }
            }
            aliasNames.add(aliasName);
        }        
    }

    /**
     * Climbs from the reference toward the root through expression nodes. With testExpressionType
     * false, it stores the topmost expression below the root or below the first non-expression
     * ancestor. With it true, as used for the SELECT list, it stores the root itself when that
     * root is an expression, and stores nothing if a SubqueryRef is met on the way. A reference
     * without a parent is stored as it is.
     */
    private static void addGroupingNode(ColumnRef colRef, HashSet<ExpressionNode> nodes, boolean testExpressionType) {
        FilterNode child = colRef;
        FilterNode node = child;
        // Climb up to find the "aggregated node" start as the subexpression
        while (child instanceof ExpressionNode && child.getParent() != null) {
            node = child;
            child = child.getParent();
            if (testExpressionType && (child instanceof SubqueryRef)) {
                // Cannot climb inside subquery nodes
                return;
            }
        }
        ExpressionNode expr = testExpressionType && child instanceof ExpressionNode ? (ExpressionNode) child : (ExpressionNode) node;
        nodes.add(expr);
    }
    
    /**
     * Skips aggregated or late-bound expressions. For the rest, the first column not covered by a
     * grouping node aborts, and the message names that column, the enclosing expression when it
     * differs, and the clause.
     */
    private static void checkUnaggregatedNodes(HashSet<ExpressionNode> nodes, HashSet<ExpressionNode> aggregateNodes, String clauseName, QueryContext queryCtx) throws Exception {
        for (ExpressionNode node :nodes) {
            if (node.hasAggregate() || node.isLateBound()) {
                continue;
            }
                        
            FilterNode unaggregated = findUngroupedColumn(node, aggregateNodes, queryCtx);
            if (unaggregated != null) {
                throwNotInGroupBy(unaggregated.describeClause(), node == unaggregated ? "" : node.describeClause(), clauseName);
            }
        }
    }

    /**
     * Returns null when the node is equivalent to a grouping node or sits directly under a
     * RootNode. Otherwise it searches the node's non-deferred, non-aggregate children and returns
     * the first uncovered leaf. A node with a child list, even an empty one, counts as covered
     * when no child is uncovered. A leaf, which has null children, that is not covered is returned
     * itself.
     */
    static FilterNode findUngroupedColumn(FilterNode node, HashSet<ExpressionNode> aggregateNodes, QueryContext queryCtx) throws Exception {        
        for (FilterNode groupNode : aggregateNodes) {
            if (node.isEquivalentTo(groupNode, queryCtx)) {
                // OK already aggregated
                return null;
            }
        }
        // Outside dependencies
        if (node.getParent() != null && node.getParent() instanceof RootNode) {
            return null;
        }
        // General expression
        List<ExpressionNode> children = node.getChildren();
        if (children != null) {
            // Only outer exp are checked
            for (FilterNode child : children) {
                // Deferred and aggregated nodes are skipped
                if (!child.isDeferred() && !child.hasAggregate()) {
                    FilterNode refnode = findUngroupedColumn(child, aggregateNodes, queryCtx);
                    if (refnode != null) {
                        return refnode;
                    }
                }
            }
            return null;
        }

        return node;
    }

    /**
     * Returns the table-grouped view, which is the same cached map on every call until a node is
     * added or removed.
     */
    private TreeMap<String, ColumnOwnerNodes> getGroupNodes() throws Exception {
        return this.columnNodes.getSortedNodes();
    }

    /**
     * Turns one bound of a time slice into a criterion on the slice's column: column >= value for
     * the start, column <= value for the end. The criterion is ANDed onto the previous condition,
     * and the value expression is also handed back to the slice. A missing bound leaves the
     * condition unchanged.
     */
    private SqlConditionNode applyRangeCondition(SqlConditionNode last, TimeSpanSlicing resolver, boolean parseStart) {
        RangeBound rangeLimit = parseStart ? resolver.getStartBound() : resolver.getEndBound();
        if (rangeLimit == null) {
            return last;
        }
        
        String columnName = parseStart ? resolver.getStartName() : resolver.getEndName();
        ComparisonType comparisonType = null;
        if (parseStart) {
            comparisonType = ComparisonType.BIGGER_EQUAL;
        } else {
            comparisonType = ComparisonType.SMALLER_EQUAL;
        }
        
        SqlTable table = resolver.getTable();
        int rangeType = rangeLimit.getKind();
        // JDBC type codes: TIMESTAMP, DATE, TIME
        int sqlType = rangeType == 0 ? java.sql.Types.TIMESTAMP : rangeType == 1 ? java.sql.Types.DATE : java.sql.Types.TIME;
        SqlValueExpression sqlVal = new SqlValueExpression(new SqlValue(sqlType, rangeLimit, null));
        SqlCriteria crit = new SqlCriteria(new SqlGeneralColumn(table, columnName), 
                comparisonType, 
                new SqlConstantColumn(sqlVal));
        resolver.addExpression(sqlVal);
        
        // With no earlier condition the criterion stands alone; otherwise it becomes the right
        // side of an AND. For example, WHERE x = 1 with a start bound yields (x = 1) AND column >=
        // start.
        if (last == null) {
            return crit;
        }
        return new SqlCondition(last, SqlLogicalOperator.And, crit);
    }
    
    /**
     * Folds the start and end criteria of each slice onto the condition in slice order. With no
     * slices, the statement's criteria is returned as it is, possibly null.
     */
    private SqlConditionNode applyRangeConditions(SqlConditionNode last, QueryContext queryCtx) {
        List<TimeSpanSlicing> timeSlices = queryCtx.getSlicing().getSlices();
        if (timeSlices != null) {
            for (TimeSpanSlicing slice : timeSlices) {
                // Start
                last = applyRangeCondition(last, slice, true);                                
                // End
                last = applyRangeCondition(last, slice, false);                                
            }
        }        
        return last;
    }

    /**
     * Order matters here. Joins are expanded first so that later clauses see every joined table.
     * The SELECT list is bound before GROUP BY and ORDER BY, so a window clause found there has
     * already set needsGrouping for resolveSelection to inherit. Subquery tables and nested join
     * conditions are handled last, against the full table list.
     */
    @Override
    protected ArrayList<SqlTable> bindStatementSources(BindResult result, SqlStatement stmt) throws Exception {
        ArrayList<SqlTable> tables = super.bindStatementSources(result, stmt);
        expandJoins(tables);
        bindStatementColumns(stmt, tables);
        // The stored WHERE includes the time-slice bounds and is bound without select list
        // matching.
        result.setWhere(bindConditionColumns(applyRangeConditions(stmt.getCriteria(), result.getQueryContext()), tables, null, false, null));
        resolveSelection(stmt, tables);
        bindHaving(stmt, tables);
        applyPaging(stmt, result);
        bindSubqueries(result, tables);
        assignJoinConditions(result, tables);
        return tables;
    }

    /**
     * Also drops the cached sorted view, because TreeMap.clear does not pass through addColumnNode
     * or removeColumnNode and would leave a stale cache behind.
     */
    @Override
    protected void resetColumnMap(List<ResultVisitor<QueryContext>> binders) {
        super.resetColumnMap(binders);
        this.columnNodes.clear();
        this.columnNodes.sortedNodeCache = null;
    }

    /**
     * Resolves wildcards against the parent's map first, which replaces stars and copies
     * unresolved nodes upward. It then validates grouping on this map's table view and registers
     * that same view with the result along with needsGrouping. A non-null parent must be a
     * SelectBinder, since it is cast to one.
     */
    @Override
    protected void bindAndFinish(int flags, BindResult result) throws Exception {
        ColumnNodeMap parent = getParent() == null ? null : ((SelectBinder) getParent()).columnNodes;
        resolveWildcards(parent, this.columnNodes, flags);
        validateGroupBy(getGroupNodes(), getQueryContext());
        result.registerGroups(getGroupNodes(), this.needsGrouping);
    }

    /**
     * Applies implicit comma joins to the table that the base class resolves.
     */
    @Override
    protected SqlTable resolveTable(SqlStatement stmt) {
        return resolveJoinedTable(stmt, super.resolveTable(stmt));
    }

    /**
     * Builds each select item as its own root and binds every reference in it. No select list
     * matching happens here, since these items are the select list.
     */
    protected void bindSelectColumns(SqlCollection<SqlColumn> selectColumns, ArrayList<SqlTable> tables) throws Exception {
        for (SqlColumn column : selectColumns) {
            ExpressionNode node = createExpressionNode(column, column.getAlias(), null, null, false, tables);
            ArrayList<ColumnRef> colRefs = collectMatchingColumns(node, null, null, false, tables);
            for (ColumnRef colRef : colRefs) {
                bindColumn(colRef, tables);
            }
        }
    }

    protected SqlCollection<SqlExpression> getGroupByCollection(SqlStatement statement) throws Exception {
        return ((SqlSelectStatement) statement).getGroupBy();
    }

    protected SqlCollection<SqlOrderSpec> getOrderByCollection(SqlStatement statement) throws Exception {
        return ((SqlSelectStatement) statement).getOrderBy();
    }

    protected SqlCollection<SqlColumn> getColumnCollection(SqlStatement statement) throws Exception {
        return statement.getColumns();
    }

    /**
     * HAVING is built with inGroup set, and the statement's select columns are passed for
     * matching.
     */
    protected void bindHavingClause(SqlStatement statement, ArrayList<SqlTable> tables) throws Exception {
        bindConditionColumns(((SqlSelectStatement) statement).getHavingClause(), tables, null, true, statement.getColumns());
    }

    /**
     * Copies the parsed LIMIT and OFFSET onto the result without checking or changing them.
     */
    protected void applyLimitOffset(SqlStatement statement, BindResult result) throws Exception {
        SqlSelectStatement select = (SqlSelectStatement) statement;
        result.setLimit(select.getLimit());
        result.setOffset(select.getOffset());
    }

    /**
     * Requires exactly the FROM table in the list. Each joined table is appended before its ON
     * condition is bound, so a condition sees the tables up to and including its own join. For
     * example, a JOIN b ON .. JOIN c ON .. binds the first ON with [a, b] and the second with [a,
     * b, c].
     */
    protected void expandJoinChain(ArrayList<SqlTable> tables) throws Exception {
        Check.ensure(tables.size() == 1);
        SqlJoin join = tables.get(0).getJoin();
        while (join != null) {
            SqlTable joinTable = join.getTable();
            tables.add(joinTable);
            bindConditionColumns(join.getCondition(), tables, join, false, null);
            join = joinTable.getJoin();
        }
    }
    
    /**
     * For each nested-query table after the first, the subquery's references to this statement's
     * tables become SubqueryRefs. Each reference is detached from its SubqueryRef and bound as a
     * column of this statement, and the list is stored on the result keyed by the subquery.
     */
    protected void bindSubqueryTables(BindResult result, ArrayList<SqlTable> tables) throws Exception {
        // Zero is the output table to the user
        for (int i = 1; i < tables.size(); i++) {
            // For every table that is a subquery - bind its outer columns
            SqlTable table = tables.get(i);
            if (TableKinds.isNestedQuery(table)) {
                 List<SubqueryRef> refs = createSubqueryNodes(table.getQuery(), tables);
                 for (SubqueryRef sqref : refs) {
                     ColumnRef colRef = sqref.getColumnRef();
                     sqref.setParent(null);
                     bindColumn(colRef, tables);
                 }
                 result.putSubquery(table.getQuery(), new SubqueryListResult(refs));
            }
        }
    }

    /**
     * For each table that holds a nested join, takes the first two tables of that nested chain,
     * recurses into them first, and builds the join's ON condition against just those two tables.
     * Conditions that come out as JoinCondition nodes are collected into a list created on first
     * use, so null means there are none.
     */
    protected List<JoinCondition> collectNestedJoinSources(ArrayList<SqlTable> tables, List<JoinCondition> joins) throws Exception {
        for(SqlTable table : tables) {
            if (!table.isNestedJoinTable()) {
                continue;
            }
            ArrayList<SqlTable> nestedTables = new ArrayList<SqlTable>();
            SqlTable colTable = table.getNestedJoin();
            SqlJoin join = colTable.getJoin();
            nestedTables.add(colTable);
            nestedTables.add(join.getTable());
            joins = collectNestedJoinSources(nestedTables, joins);
            // The condition node is only built here; its references are neither bound nor
            // registered.
            ExpressionNode cond = createExpressionNode(join.getCondition(), null, null, join, false, nestedTables);                
            if (cond instanceof JoinCondition) {
                if (joins == null) {
                    joins = new ArrayList<JoinCondition>();
                }
                joins.add((JoinCondition) cond);
            }        
        }
        return joins;
    }
    
    /**
     * If more than one source table exist and the target has no join,
     * builds a chain of inner joins from the list,
     * with the WHERE clause as the condition of the innermost join.
     */
    static SqlTable applyImplicitJoins(SqlTable target, SqlSelectStatement stmt) {
        SqlConditionNode criteria = stmt.getCriteria();
        SqlCollection<SqlTable> from = stmt.getTables();

        if (target.getJoin() == null && from.size() > 1) {
            // This implements the statement
            // FROM testTable, orderTable WHERE 1=1
            SqlTable last = from.get(from.size() - 1);
            for (int i = from.size() - 2; i >= 0; i--) {
                // The innermost join gets the entire WHERE clause
                SqlJoin join = new SqlJoin(JoinType.INNER, last, criteria);
                SqlTable fromTable = from.get(i);
                // Copy of the table with the new join
                last = SqlTable.createBuilder(fromTable.getCatalog(), fromTable.getSchema(), fromTable.getName())
                        .setAlias(fromTable.getAlias())
                        .setJoin(join)
                        .setNestedJoin(null)
                        .setQuery(fromTable.getQuery())
                        .setTableValueFunction(null)
                        .setCrossApply(fromTable.getCrossApply())
                        .setPivot(fromTable.getPivot())
                        .build();
                // Outer joins get no condition
                criteria = null;
            }
            target = last;
        }
        return target;
    }

    /**
     * Casts to SqlSelectStatement, so a subclass that handles other statements must override this
     * method.
     */
    protected SqlTable resolveTableSource(SqlStatement statement, SqlTable target) {
        return applyImplicitJoins(target, (SqlSelectStatement) statement);
    }

    /**
     * Placeholder for a star over a nested query with a prefixed alias; level sets both its
     * position and its depth.
     */
    class NestedWildcardNode extends NullValueColumn {
        /**
         * True only while evaluateNested runs, and isDeferred reports the opposite, so the node
         * counts as deferred everywhere except during its own evaluation.
         */
        private boolean evaluating = false;
        
        public NestedWildcardNode(int level, String name, SqlTable table) {
            super(new SqlValueExpression(new SqlValue(SqlValueType.UNKNOWN, name)), null, name, name);
            setPosition(level);
            setDepth(level);
            setTable(table);
        }

        @Override
        public void skipValidation(QueryContext queryCtx) throws Exception {
        }
        
        /**
         * The finally block resets the flag even when evaluation throws, so a failed evaluation
         * does not leave the node looking non-deferred.
         */
        @Override
        public NodeResult evaluateNested(RowBuffer rec) throws Exception {            
            try {
                evaluating = true;
                return super.evaluateNested(rec);
            } finally {
                evaluating = false;
            }
        }
        
        @Override
        public boolean isDeferred() {
            return !evaluating;
        }

        /**
         * The copy passes the column index as its level and starts with evaluating false.
         */
        @Override
        protected ColumnNode copyNode() throws Exception {
            return new NestedWildcardNode(getColumnIndex(), getName(), getTable());
        }
    }

    /**
     * Per-table list of references that ColumnNodeMap.getSortedNodes builds; its index starts at
     * -1 until it is set.
     */
    public class NodeList extends ArrayList<ColumnRef> implements ColumnOwnerNodes {
        private int index = -1;

        public NodeList() {
            super();
        }
        
        @Override
        public int getIndex() {
            return index;
        }
        
        @Override
        public void setIndex(int value) {
            index = value;
        }
        
        @Override
        public List<ColumnRef> asList() {
            return this;
        }
        
        @Override
        public void addNode(ColumnRef node) {
            add(node);
        }

    }
    
    /**
     * Maps "qualifier.baseName" keys, ordered by KeyComparator, to ColumnGroup entries. It keeps a
     * lazily built view grouped by table, which adding or removing a node invalidates.
     */
    public class ColumnNodeMap extends TreeMap<String, ColumnGroup> {
        private TreeMap<String, ColumnOwnerNodes> sortedNodeCache = null;
        /**
         * Counter for automatic sort keys. Starting at -1, the first key handed out is 9999, then
         * 19999, and so on.
         */
        private int nextSortKey = -1;
        
        public ColumnNodeMap() {
            super(new KeyComparator());
        }
        
        /**
         * Unresolved, GROUP BY and ORDER BY nodes sort last with Integer.MAX_VALUE. Otherwise a
         * non-negative position is used as given, and -1 draws the next automatic key. For
         * example, the first two automatic select references get 9999 and 19999, while a star
         * replacement at position 2 keeps 2.
         */
        private int computeSortKey(int position, ExpressionNode node) {
            if (node != null && (node.isUnresolved() || node.isGroupBy() || node.isOrderBy())) {
                // Resolved later
                return Integer.MAX_VALUE;
            }            
            if (position >= 0) {
                return position;
            }            
            nextSortKey += 10000;
            return nextSortKey;            
        }

        private String qualifiedKey(String name, String table) {
            return table + "." + name;
        }
        
        /**
         * Appends the node to the group for its key, creating the group on first use, and drops
         * the cached view.
         */
        public void addColumnNode(int level, int position, ColumnRef node) throws Exception {
            String key = qualifiedKey(node.getBaseName(), node.getQualifier());
            ColumnGroup group = null;
            if (containsKey(key)) {
                group = get(key);
            } else {
                group = new ColumnGroup();
                put(key, group);
            }
            group.add(level, computeSortKey(position, node), node);
            sortedNodeCache = null;
        }
        
        /**
         * Removes the node from its own group, and removes the key once the group is empty. The
         * node must have a group, and its recomputed key must still name that group.
         */
        public void removeColumnNode(ColumnRef node) {            
            ColumnGroup group = node.getGroup();            
            String key = qualifiedKey(node.getBaseName(), node.getQualifier());
            
            Check.ensure(group != null, "Associated node is not assigned");
            group.getColumns().remove(node);
            // No columns left ?
            if (group.getColumns().size() == 0) {
                remove(key);
            }
            sortedNodeCache = null;
        }
        
        /**
         * Groups each node by its table's full name, visiting the groups in key order so that each
         * table's list keeps that order. Every node must have a table.
         */
        public TreeMap<String, ColumnOwnerNodes> getSortedNodes() throws Exception {
            if (this.sortedNodeCache != null) {
                return this.sortedNodeCache;
            }

            // Group the column nodes by table
            TreeMap<String, ColumnOwnerNodes> result = new TreeMap<String, ColumnOwnerNodes>(new KeyComparator());
            for (ColumnGroup group : values()) {
                for (ColumnRef node : group.getColumns()) {
                    String tableName = node.getTable().getFullName();
                    ColumnOwnerNodes tableNodes = null;
                    if (result.containsKey(tableName)) {
                        tableNodes = result.get(tableName);
                    } else {
                        tableNodes = new NodeList();
                        result.put(tableName, tableNodes);
                    }
                    tableNodes.addNode(node);
                }
            }
            
            // Cached until a node is added or removed
            this.sortedNodeCache = result;
            
            return result;            
        }
        
        /**
         * Returns a new flat list in key order; changing the list does not affect the map.
         */
        public List<ColumnRef> getAllNodes() {
            List<ColumnRef> nodes = new ArrayList<ColumnRef>();
            for (ColumnGroup group : values()) {
                for (ColumnRef node : group.getColumns()) {
                    nodes.add(node);
                }
            }
            return nodes;
        }
    }
    
}
