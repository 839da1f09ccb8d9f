/*
 * Evaluates one SQL comparison inside a filter tree and translates it into pushdown conditions for
 * a table. The constructor picks a ComparisonStrategy from the criteria's operator, and bind hands
 * that strategy the query context and both operand nodes. Row evaluation then runs
 * evaluateOperands, compareValues and strategy.compare, which yields a three-valued Outcome. For
 * pushdown, toCondition produces a TableCondition holding the SQL text, a null-match flag and an
 * optional index PlanNode, passing IN forms to InStrategy helpers that may call back into
 * toGroupedCondition. The index PlanNodes come from buildIndexCondition, buildKeyCondition and
 * buildComparisonCondition, and they are built only for tables that have a time span in the
 * context.
 */
package CalvoRio;

import cdata.sql.ComparisonType;
import cdata.sql.ErrorRecord;
import cdata.sql.FunctionEvaluationContext;
import cdata.sql.SqlBuilder;
import cdata.sql.SqlCondition;
import cdata.sql.SqlConditionNode;
import cdata.sql.SqlCriteria;
import cdata.sql.SqlExpression;
import cdata.sql.SqlExpressionList;
import cdata.sql.SqlGeneralColumn;
import cdata.sql.SqlJoin;
import cdata.sql.SqlLogicalOperator;
import cdata.sql.SqlSubQueryExpression;
import cdata.sql.SqlTable;
import cdata.sql.SqlValue;
import cdata.sql.SqlValueExpression;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Pattern;

public class PredicateNode extends BaseCondition implements JoinCondition, CriteriaNode {

    /**
     * Thrown by toGroupedCondition when a value group or key group has a different width from the
     * column list.
     */
    private static final String inClauseMismatchMessage = "Number of items in the IN clause value group should be the same as the number of arguments in criteria.";
    /**
     * A single backslash; the LIKE escape used when the criteria has no ESCAPE clause or that
     * clause evaluates to null.
     */
    private static final String defaultEscape = "\\";
    /**
     * Matches each regex metacharacter so escapeRegex can put a backslash before it; the backslash
     * itself is not in the set, which is why likeToRegex emits an escaped backslash on its own.
     */
    private static final Pattern regexMetaPattern = Pattern.compile("[\\{\\}\\(\\)\\[\\]\\.\\+\\*\\?\\^\\$\\|]");

    /**
     * Read from the criteria once; every later operator test uses this value.
     */
    private final ComparisonType comparisonType;
    /**
     * Chosen once in the constructor and initialized in bind; holds per-predicate state such as a
     * compiled LIKE pattern.
     */
    private final ComparisonStrategy strategy;
    private final SqlJoin join;
    /**
     * ORed with the inherited outer state in isOuter.
     */
    private final boolean outerFlag;
    /**
     * Set only for operators whose SQL toCondition may rewrite through bindParameters and
     * mapCriteriaColumns; IS, IS NOT, subquery IN and unsupported operators leave it false.
     */
    private boolean simpleComparison = false;

    /**
     * Applies the SQL null rule first and then delegates to evaluateComparison; subclasses
     * override isNullResult to let null operands through to their own logic.
     */
    abstract static class ComparisonStrategy {
        protected QueryContext context;
        /**
         * Index 0 records whether the left operand is constant and index 1 the right one; both are
         * set by init.
         */
        private final boolean[] nullFlags = new boolean[]{false, false};
        /**
         * Computed on the first non-null compare call and reused for every later call.
         */
        private boolean nullDependent;
        private boolean firstCall = true;

        protected QueryContext getContext() {
            return context;
        }

        protected boolean isNullResult(Value value1, Value value2) {
            return value1.isNull() || value2.isNull();
        }

        /**
         * Example: a DATE column on the left compared with a constant on the right sets
         * nullDependent, so each comparison runs with the context flag switched on and then
         * restored.
         */
        public CompareResult compare(Value value1, Value value2) {
            if (isNullResult(value1, value2)) {
                return Outcome.UNKNOWN;
            }
            // Decided once: a value of type code 91 compared against a constant turns the context flag on
            if (firstCall) {
                // Only the types of the first non-null pair count, because firstCall is cleared
                // here; init must run before the first compare, or both constant flags are still
                // false.
                nullDependent = value1.getType() == java.sql.Types.DATE && nullFlags[1] || value2.getType() == java.sql.Types.DATE && nullFlags[0];
                firstCall = false;
            }
            if (nullDependent) {
                boolean previousFlag = context.getFlag();
                context.setFlag(nullDependent);
                try {
                    return evaluateComparison(value1, value2, context);
                } finally {
                    context.setFlag(previousFlag);
                }
            }
            return evaluateComparison(value1, value2, context);
        }

        /**
         * Reached only when isNullResult returned false, so implementations may still receive null
         * operands if they override that check.
         */
        protected abstract Outcome evaluateComparison(Value value1, Value value2, QueryContext ctx);

        /**
         * The context is stored before prepare because Like.prepare and Contains.prepare read it
         * through getContext.
         */
        public void init(QueryContext ctx, ExpressionNode left, ExpressionNode right) throws Exception {
            this.context = ctx;
            prepare(left, right);
            nullFlags[0] = left.isConstant();
            nullFlags[1] = right.isConstant();
        }

        /**
         * No-op hook; strategies that can precompute from constant operands override it.
         */
        public void prepare(ExpressionNode left, ExpressionNode right) throws Exception {
        }
    }

    static class GreaterThan extends ComparisonStrategy {
        @Override
        protected Outcome evaluateComparison(Value value1, Value value2, QueryContext ctx) {
            if (value1.compareTo(value2, ctx) > 0) {
                return Outcome.TRUE;
            }
            return Outcome.FALSE;
        }
    }

    static class GreaterOrEqual extends ComparisonStrategy {
        @Override
        protected Outcome evaluateComparison(Value value1, Value value2, QueryContext ctx) {
            if (value1.compareTo(value2, ctx) >= 0) {
                return Outcome.TRUE;
            }
            return Outcome.FALSE;
        }
    }

    static class Equal extends ComparisonStrategy {
        @Override
        protected Outcome evaluateComparison(Value value1, Value value2, QueryContext ctx) {
            if (value1.compareTo(value2, ctx) == 0) {
                return Outcome.TRUE;
            }
            return Outcome.FALSE;
        }
    }

    static class NotEqual extends ComparisonStrategy {
        @Override
        protected Outcome evaluateComparison(Value value1, Value value2, QueryContext ctx) {
            if (value1.compareTo(value2, ctx) == 0) {
                return Outcome.FALSE;
            }
            return Outcome.TRUE;
        }
    }

    static class LessThan extends ComparisonStrategy {
        @Override
        protected Outcome evaluateComparison(Value value1, Value value2, QueryContext ctx) {
            if (value1.compareTo(value2, ctx) < 0) {
                return Outcome.TRUE;
            }
            return Outcome.FALSE;
        }
    }

    static class LessOrEqual extends ComparisonStrategy {
        @Override
        protected Outcome evaluateComparison(Value value1, Value value2, QueryContext ctx) {
            if (value1.compareTo(value2, ctx) <= 0) {
                return Outcome.TRUE;
            }
            return Outcome.FALSE;
        }
    }

    /**
     * Turns off the null short-circuit, so IS is evaluated as an equality in which null values are
     * handed to Value.compareTo instead of producing UNKNOWN.
     */
    static class IsNull extends Equal {
        @Override
        protected boolean isNullResult(Value value1, Value value2) {
            return false;
        }
    }

    /**
     * The negated counterpart of IsNull: a NotEqual test with null operands also passed to
     * compareTo.
     */
    static class IsNotNull extends NotEqual {
        @Override
        protected boolean isNullResult(Value value1, Value value2) {
            return false;
        }
    }

    /**
     * Translates the LIKE pattern to a regex; the pattern is compiled once in prepare when it is
     * constant, and otherwise compiled again on each evaluation.
     */
    static class Like extends ComparisonStrategy {
        private Pattern compiledPattern;
        private final String escapeChar;
        /**
         * True once prepare has compiled a constant pattern, which stops evaluateComparison from
         * recompiling it.
         */
        private boolean patternReady;

        public Like(String escape) {
            super();
            escapeChar = escape;
        }

        /**
         * Example: "a.b" becomes "a\.b"; characters outside the metacharacter set, including %, _
         * and the backslash, pass through unchanged.
         */
        private String escapeRegex(String value) {
            return regexMetaPattern.matcher(value).replaceAll("\\\\$0");
        }

        // Translates a SQL LIKE pattern into an anchored regular expression
        private String likeToRegex(String value) {
            // An escape applies only when it is non-null and non-empty; a multi-character escape
            // is matched as a whole string.
            boolean useEscape = escapeChar != null && escapeChar.length() > 0;
            int escapeLength = useEscape ? escapeChar.length() : 0;
            StringBuilder sb = new StringBuilder();
            int pos = 0;
            int total = value.length();
            while (pos < total) {
                if (useEscape && pos + escapeLength <= total && TextUtil.startsWith(value.substring(pos), escapeChar, false)) {
                    // A doubled escape stands for the escape text itself; with escape "!", the
                    // pattern "a!!b" becomes "^a!b$".
                    if (pos + escapeLength * 2 <= total && TextUtil.startsWith(value.substring(pos + escapeLength), escapeChar, false)) {
                        String literal = escapeRegex(escapeChar);
                        if ("\\".equals(escapeChar) && literal.equals(escapeChar)) {
                            sb.append("\\\\");
                        } else {
                            sb.append(literal);
                        }
                        pos += escapeLength * 2;
                        continue;
                    }
                    // A single escape is skipped and the next character is emitted literally; with
                    // escape "!", "50!%" becomes "^50%$". An escape at the very end of the pattern
                    // emits nothing.
                    pos += escapeLength;
                    if (pos < total) {
                        String ch = value.substring(pos, pos + 1);
                        String literal = escapeRegex(ch);
                        if ("\\".equals(ch) && literal.equals(ch)) {
                            sb.append("\\\\");
                        } else {
                            sb.append(literal);
                        }
                        pos++;
                    }
                    continue;
                }
                char current = value.charAt(pos);
                // Example: "a_c%" becomes "^a.c.*$".
                if (current == '%') {
                    sb.append(".*");
                } else if (current == '_') {
                    sb.append(".");
                } else if (current == '[' || current == ']') {
                    sb.append(current);
                } else {
                    String ch = value.substring(pos, pos + 1);
                    String literal = escapeRegex(ch);
                    if ("\\".equals(ch) && literal.equals(ch)) {
                        sb.append("\\\\");
                    } else {
                        sb.append(literal);
                    }
                }
                pos++;
            }
            return "^" + sb.toString() + "$";
        }

        @Override
        public void prepare(ExpressionNode left, ExpressionNode right) throws Exception {
            // A constant right side is evaluated with a null context, and the result is compiled
            // here once.
            if (right.isConstant()) {
                compilePattern(right.evaluate(null));
                patternReady = true;
            }
        }

        private void compilePattern(Value value) {
            // A null pattern leaves compiledPattern null, which evaluateComparison turns into
            // UNKNOWN.
            if (value != null && !value.isNull()) {
                String pattern = likeToRegex(value.getValue().toString());
                // DOTALL lets % and _ match line breaks; case sensitivity follows the context
                // setting.
                int flags = Pattern.DOTALL;
                if (getContext().isCaseInsensitive()) {
                    flags |= Pattern.CASE_INSENSITIVE;
                }
                compiledPattern = Pattern.compile(pattern, flags);
            } else {
                compiledPattern = null;
            }
        }

        @Override
        protected boolean isNullResult(Value value1, Value value2) {
            // Only a null left operand short-circuits here; a null pattern reaches
            // evaluateComparison and yields UNKNOWN through compiledPattern.
            return value1.isNull();
        }

        @Override
        protected Outcome evaluateComparison(Value value1, Value value2, QueryContext ctx) {
            // With a non-constant pattern, compilation happens on every call, using the current
            // right value.
            if (!patternReady) {
                compilePattern(value2);
            }
            if (compiledPattern == null) {
                return Outcome.UNKNOWN;
            }
            // matches() tests the whole string, which the ^ and $ anchors also require.
            String textValue = value1.getValue().toString();
            if (compiledPattern.matcher(textValue).matches()) {
                return Outcome.TRUE;
            }
            return Outcome.FALSE;
        }
    }

    /**
     * Yields FALSE for every input, nulls included, because the null short-circuit is disabled.
     */
    static class AlwaysFalse extends ComparisonStrategy {
        @Override
        protected boolean isNullResult(Value value1, Value value2) {
            return false;
        }

        @Override
        protected Outcome evaluateComparison(Value value1, Value value2, QueryContext ctx) {
            return Outcome.FALSE;
        }
    }

    static class In extends ComparisonStrategy {
        /**
         * When true, null operands are not short-circuited to UNKNOWN, and a NULL in a ValueSet
         * does not force UNKNOWN.
         */
        private final boolean negated;

        public In(boolean negated) {
            this.negated = negated;
        }

        @Override
        protected boolean isNullResult(Value value1, Value value2) {
            return !negated && super.isNullResult(value1, value2);
        }

        /**
         * Reports a match only for a SubQueryValue right operand; subclasses override this to test
         * other kinds of value.
         */
        protected boolean inSubqueryMatch(Value leftValue, Value rightValue, QueryContext ctx) {
            if (!(rightValue instanceof SubQueryValue)) {
                return false;
            }
            SubQueryValue subValue = (SubQueryValue) rightValue;
            return subValue.matches(leftValue, ctx);
        }

        @Override
        protected Outcome evaluateComparison(Value value1, Value value2, QueryContext ctx) {
            if (inSubqueryMatch(value1, value2, ctx)) {
                return Outcome.TRUE;
            }
            if (!negated && value2 instanceof ValueSet) {
                ValueSet set = (ValueSet) value2;
                if (set.hasNull()) {
                    return Outcome.UNKNOWN;
                }
            }
            return Outcome.FALSE;
        }
    }

    /**
     * Serves IN, DISTINCT FROM and NOT DISTINCT FROM against a subquery; the two DISTINCT forms
     * are negated, so null operands reach the match test.
     */
    static class SubqueryDistinctFrom extends In {
        private final boolean distinct;

        public SubqueryDistinctFrom(ComparisonType type) {
            super(type.equals(ComparisonType.NOT_DISTINCT_FROM) || type.equals(ComparisonType.DISTINCT_FROM));
            distinct = type.equals(ComparisonType.DISTINCT_FROM);
        }

        @Override
        protected boolean inSubqueryMatch(Value leftValue, Value rightValue, QueryContext ctx) {
            // Requires the right value to be a ValueSet. Example: left 5 and set {5, 7} match for
            // IN or NOT DISTINCT FROM (distinct false, contained true), but not for DISTINCT FROM,
            // which then returns FALSE.
            return distinct != ((ValueSet) rightValue).containsValue(leftValue);
        }
    }

    /**
     * Null operands are not short-circuited, so NULL-versus-NULL handling is left to compareTo; a
     * non-subquery right side matches when compareTo returns zero.
     */
    static class NotDistinctFrom extends In {
        public NotDistinctFrom() {
            super(true);
        }

        @Override
        protected boolean isNullResult(Value value1, Value value2) {
            return false;
        }

        @Override
        protected boolean inSubqueryMatch(Value leftValue, Value rightValue, QueryContext ctx) {
            if (rightValue instanceof SubQueryValue) {
                return super.inSubqueryMatch(leftValue, rightValue, ctx);
            }
            return leftValue.compareTo(rightValue, ctx) == 0;
        }
    }

    static class DistinctFrom extends NotDistinctFrom {
        @Override
        protected Outcome evaluateComparison(Value value1, Value value2, QueryContext ctx) {
            // With negated set to true, the parent returns only TRUE or FALSE, so flipping it
            // covers every outcome.
            Outcome outcome = super.evaluateComparison(value1, value2, ctx);
            return outcome == Outcome.TRUE ? Outcome.FALSE : Outcome.TRUE;
        }
    }

    /**
     * Built as non-negated, so a null operand gives UNKNOWN before evaluateComparison runs.
     */
    static class NotIn extends In {
        public NotIn() {
            super(false);
        }

        @Override
        protected Outcome evaluateComparison(Value value1, Value value2, QueryContext ctx) {
            if (inSubqueryMatch(value1, value2, ctx)) {
                return Outcome.FALSE;
            }
            if (value2 instanceof ValueSet && ((ValueSet) value2).hasNull()) {
                return Outcome.UNKNOWN;
            }
            return Outcome.TRUE;
        }
    }

    /**
     * Runs the comparison through a ComparisonFunction; the function and its evaluation context
     * are created in prepare, so init must have run before the first compare.
     */
    static class Contains extends ComparisonStrategy {
        private FunctionBase function;
        private FunctionEvaluationContext evalContext;

        @Override
        public void prepare(ExpressionNode left, ExpressionNode right) throws Exception {
            super.prepare(left, right);
            // Built in prepare rather than in a field initializer because the adapter needs the
            // context's function context, which is available only after init has stored the
            // context.
            function = new ComparisonFunction();
            evalContext = new EvalContextAdapter(getContext().getFunctionContext());
        }

        @Override
        protected Outcome evaluateComparison(Value value1, Value value2, QueryContext ctx) {
            try {
                // The function result is wrapped in a CompareResult and compared with TRUE; an
                // exception from evaluation or from that comparison gives FALSE rather than
                // propagating.
                Object result = function.evaluate(evalContext, new Object[]{value1.getValue(), value2.getValue()});
                CompareResult compare = new CompareResult(result, null);
                if (compare.compareTo(Outcome.TRUE, ctx) == 0) {
                    return Outcome.TRUE;
                }
            } catch (Exception ignored) {
            }
            return Outcome.FALSE;
        }
    }

    /**
     * Gives UNKNOWN for every operator without a dedicated strategy; null operands also give
     * UNKNOWN through the default check.
     */
    static class Unsupported extends ComparisonStrategy {
        @Override
        protected Outcome evaluateComparison(Value value1, Value value2, QueryContext ctx) {
            return Outcome.UNKNOWN;
        }
    }

    /**
     * The super call must run first so getCriteria is available, and comparisonType must be
     * assigned before isSubQueryIn reads it; a subquery IN or DISTINCT FROM takes priority over
     * the operator-based choice.
     */
    public PredicateNode(SqlCriteria criteria, FilterNode owner, SqlJoin join, boolean outerFlag) {
        super(criteria.getOperatorAsString(), owner, criteria);
        comparisonType = criteria.getOperator();
        this.join = join;
        this.outerFlag = outerFlag;
        if (isSubQueryIn()) {
            strategy = new SubqueryDistinctFrom(getComparisonType());
        } else {
            ComparisonType type = comparisonType;
            if (type.equals(ComparisonType.EQUAL)) {
                strategy = new Equal();
                simpleComparison = true;
            } else if (type.equals(ComparisonType.CONTAINS)) {
                strategy = new Contains();
                simpleComparison = true;
            } else if (type.equals(ComparisonType.BIGGER)) {
                strategy = new GreaterThan();
                simpleComparison = true;
            } else if (type.equals(ComparisonType.BIGGER_EQUAL)) {
                strategy = new GreaterOrEqual();
                simpleComparison = true;
            } else if (type.equals(ComparisonType.SMALLER)) {
                strategy = new LessThan();
                simpleComparison = true;
            } else if (type.equals(ComparisonType.SMALLER_EQUAL)) {
                strategy = new LessOrEqual();
                simpleComparison = true;
            } else if (type.equals(ComparisonType.NOT_EQUAL)) {
                strategy = new NotEqual();
                simpleComparison = true;
            } else if (type.equals(ComparisonType.IS)) {
                strategy = new IsNull();
            } else if (type.equals(ComparisonType.IS_NOT)) {
                strategy = new IsNotNull();
            } else if (type.equals(ComparisonType.LIKE)) {
                String escape = defaultEscape;
                // The ESCAPE expression is evaluated once here; when it yields null, the default
                // backslash stays in place.
                if (criteria.getEscape() != null) {
                    SqlValue value = criteria.getEscape().evaluate();
                    if (value != null) {
                        escape = value.getValueAsString(defaultEscape);
                    }
                }
                strategy = new Like(escape);
                simpleComparison = true;
            } else if (type.equals(ComparisonType.IN)) {
                strategy = new In(false);
                simpleComparison = true;
            } else if (type.equals(ComparisonType.NOT_IN)) {
                strategy = new NotIn();
                simpleComparison = true;
            } else if (type.equals(ComparisonType.FALSE)) {
                strategy = new AlwaysFalse();
                simpleComparison = true;
            } else if (type.equals(ComparisonType.DISTINCT_FROM)) {
                strategy = new DistinctFrom();
                simpleComparison = true;
            } else if (type.equals(ComparisonType.NOT_DISTINCT_FROM)) {
                strategy = new NotDistinctFrom();
                simpleComparison = true;
            } else {
                // Any other operator falls through to a strategy that always yields UNKNOWN.
                strategy = new Unsupported();
            }
        }
    }

    public boolean isSimpleComparison() {
        return simpleComparison;
    }

    @Override
    public SqlJoin getJoin() {
        return join;
    }

    public ComparisonType getComparisonType() {
        return comparisonType;
    }

    public boolean isSubQueryIn() {
        // Requires a SqlCriteria whose right side is a subquery expression and whose operator is
        // IN, NOT DISTINCT FROM or DISTINCT FROM.
        if (getCriteria() instanceof SqlCriteria && ((SqlCriteria) getCriteria()).getRight() instanceof SqlSubQueryExpression) {
            return comparisonType.equals(ComparisonType.IN) ||
                    comparisonType.equals(ComparisonType.NOT_DISTINCT_FROM) ||
                    comparisonType.equals(ComparisonType.DISTINCT_FROM);
        } else {
            return false;
        }
    }

    public boolean isIn() {
        return comparisonType == ComparisonType.IN;
    }

    public boolean isIs() {
        return comparisonType == ComparisonType.IS;
    }

    public boolean isFalse() {
        return comparisonType == ComparisonType.FALSE;
    }


    @Override
    public void bind(QueryContext ctx) throws Exception {
        // The parent bind runs first so getLeft and getRight are ready before the strategy stores
        // them and reads their constant flags.
        super.bind(ctx);
        strategy.init(ctx, getLeft(), getRight());
        // When either operand is volatile and the predicate is neither a join condition nor outer,
        // the node's outcome is fixed at TRUE once binding is done.
        boolean baked = (getLeft().isVolatile() || getRight().isVolatile()) && !hasJoinCondition() && !isOuter();
        if (baked) {
            setOutcome(Outcome.TRUE);
        }
    }

    @Override
    public boolean isConditional() {
        return true;
    }

    @Override
    public void initialize() throws Exception {
        // Children are initialized before the parent's own initialization.
        for (ExpressionNode child : getChildren()) {
            child.initialize();
        }
        super.initialize();
    }

    @Override
    public boolean isOuter() {
        return super.isOuter() || outerFlag;
    }

    @Override
    public boolean hasJoinCondition() {
        return join != null || super.hasJoinCondition();
    }

    @Override
    public String getAlias() {
        // Returns null when there is no join or the join has no table.
        return join == null ? null : (join.getTable() == null ? null : join.getTable().getAlias());
    }


    TableCondition toCondition(boolean invalidated, SqlTable table, ColumnMapping columns, MarkerCollector parameters, QueryContext ctx, boolean correlated, HashSet<SqlTable> aggregateTables) throws Exception {
        // An invalidated IS predicate on a table outside the aggregate set is treated as valid
        // again.
        if (invalidated && isIs() &&
                aggregateTables != null &&
                !aggregateTables.contains(table)) {
            invalidated = false;
        }
        // The null match starts as unknown (null) for an invalidated predicate and as TRUE
        // otherwise; later steps may replace it.
        Boolean nullFlag = invalidated ? null : true;
        PlanNode indexCondition = null;
        ExpressionNode left = getLeft();
        ExpressionNode right = getRight();
        ColumnRef[] correlatedKeys = null;
        List<ColumnRef[]> correlatedGroups = null;

        // IN forms go to an InStrategy; a non-null resolved condition is returned at once, and
        // otherwise the strategy's partial flag, null match and key columns replace the local
        // values.
        if (isSubQueryIn()) {
            InStrategy strategy = null;
            if (right instanceof SubQueryNode &&
                    left instanceof ColumnRef) {
                strategy = new ColumnInSubqueryStrategy(this, table, columns, ctx, correlated, invalidated);
            } else if (right instanceof RowSubQueryNode &&
                    left instanceof RowValue) {
                strategy = new RowInSubqueryStrategy(this, table, columns, ctx, correlated, invalidated);
            }
            if (strategy != null) {
                TableCondition resolved = strategy.resolve(left, right);
                if (resolved != null) {
                    return resolved;
                }
                invalidated = strategy.isPartial();
                nullFlag = strategy.getNullMatch();
                correlatedKeys = strategy.getKeys();
                correlatedGroups = strategy.getKeyGroups();
            }
        } else if (isIn()) {
            InStrategy strategy = null;
            if (left instanceof ColumnRef &&
                    right instanceof RowValue) {
                strategy = new ColumnInListStrategy(this, table, columns, ctx, correlated, invalidated);
            } else if (left instanceof RowValue &&
                    right instanceof RowValue) {
                strategy = new RowInListStrategy(this, table, columns, ctx, correlated, invalidated);
            }
            if (strategy != null) {
                TableCondition resolved = strategy.resolve(left, right);
                if (resolved != null) {
                    return resolved;
                }
                invalidated = strategy.isPartial();
                nullFlag = strategy.getNullMatch();
                correlatedKeys = strategy.getKeys();
                correlatedGroups = strategy.getKeyGroups();
            }
        }

        SqlCriteria criteria = (SqlCriteria) getCriteria();
        boolean handleNulls = false;
        // Only still-valid simple comparisons are rewritten. Because both helpers return the same
        // instance when nothing changed, a different instance marks the SQL as rewritten and
        // invalidates the predicate.
        if (!invalidated && isSimpleComparison()) {
            criteria = bindParameters(criteria, parameters);
            criteria = mapCriteriaColumns(criteria, columns);
            if (criteria != getCriteria()) {
                invalidated = true;
                // handleNulls is set only when the rewritten operator is IN. A null criteria (a
                // pushed parameter evaluated to NULL) fixes the null match at false, and any other
                // rewrite leaves it null for resolveNullMatch.
                handleNulls = criteria != null && criteria.getOperator() != null && criteria.getOperator() == ComparisonType.IN;
                nullFlag = criteria == null ? false : null;
            }
        }

        nullFlag = resolveNullMatch(nullFlag, table, ctx);
        // The index condition is skipped only when the null match is TRUE.
        if (nullFlag == null || !nullFlag.equals(true)) {
            indexCondition = buildIndexCondition(table, columns, ctx, correlatedKeys, correlatedGroups);
        }
        String statement = SqlBuilder.createBuilder().buildCriteria(criteria);
        return new TableCondition(invalidated, statement, nullFlag, indexCondition, handleNulls, ctx);
    }

    /**
     * A known null match is returned unchanged; otherwise the value is derived from constant
     * operands or from the table's time span.
     */
    private Boolean resolveNullMatch(Boolean existing, SqlTable table, QueryContext ctx) {
        if (existing != null) {
            return existing;
        }
        Boolean nullMatch = existing;
        ExpressionNode left = getLeft();
        ExpressionNode right = getRight();
        ExpressionNode boundColumn = null;

        // With two non-parameter constants, the predicate is evaluated now; an exception leaves
        // the match null.
        if (right.isConstant() &&
                left.isConstant() &&
                !(right instanceof ParameterRef) &&
                !(left instanceof ParameterRef)) {
            try {
                nullMatch = evaluate(null) == Outcome.TRUE;
            } catch (Exception ignored) {
            }
        } else if (right.isConstant() && right instanceof ColumnRef) {
            boundColumn = right;
        } else if (left.isConstant() && left instanceof ColumnRef) {
            boundColumn = left;
        }

        if (boundColumn != null) {
            TimeSpanSlicing slicing = ctx.getTimeSpans().findTimeSpan(table);
            // A constant column compared with >= against a span's start, or with <= against its
            // end, counts as matched and also fixes the node's outcome at TRUE; > and < are not
            // covered here.
            if (slicing != null &&
                    slicing.containsExpression(((ColumnRef) boundColumn).getExpression()) &&
                    (getComparisonType() == ComparisonType.BIGGER_EQUAL && slicing.hasStartMatches() ||
                            getComparisonType() == ComparisonType.SMALLER_EQUAL && slicing.hasEndMatches())) {
                nullMatch = true;
                setOutcome(Outcome.TRUE);
            }
        }
        return nullMatch;
    }

    /**
     * Replaces each operand that is a pushable marker known to the collector with its current
     * literal value. A NULL value drops the whole criteria by returning null.
     */
    private SqlCriteria bindParameters(SqlCriteria criteria, MarkerCollector collector) throws Exception {
        SqlExpression left = criteria.getLeft();
        SqlExpression right = criteria.getRight();
        ComparisonType comparison = criteria.getOperator();

        ExpressionNode leftNode = getLeft();
        if (leftNode instanceof PushableMarker) {
            if (collector.contains((PushableMarker) leftNode)) {
                Value value = leftNode.evaluate(null);
                if (value.isNull()) {
                    return null;
                }
                left = new SqlValueExpression(new SqlValue(value.getType(), value.getValue(), null));
                // Clearing criteria records that a side changed, so a new SqlCriteria is built;
                // with no change the original instance is returned, which toCondition's identity
                // check relies on.
                criteria = null;
            }
        }

        ExpressionNode rightNode = getRight();
        if (rightNode instanceof PushableMarker) {
            if (collector.contains((PushableMarker) rightNode)) {
                Value value = rightNode.evaluate(null);
                if (value.isNull()) {
                    return null;
                }
                right = new SqlValueExpression(new SqlValue(value.getType(), value.getValue(), null));
                criteria = null;
            }
        }
        return criteria != null ? criteria : new SqlCriteria(left, comparison, right);
    }

    /**
     * Returns the input instance when there is no mapping or when either side cannot be mapped, so
     * a half-mapped criteria is never produced. When both sides map, a new instance is returned
     * even if every operand was kept as it was.
     */
    private SqlCriteria mapCriteriaColumns(SqlCriteria criteria, ColumnMapping mapping) {
        if (criteria == null) {
            return null;
        }
        if (mapping == null || mapping.size() == 0) {
            return criteria;
        }
        SqlExpression leftSql = mapOperand(getLeft(), criteria.getLeft(), mapping);
        if (leftSql == null) {
            return criteria;
        }
        SqlExpression rightSql = mapOperand(getRight(), criteria.getRight(), mapping);
        if (rightSql == null) {
            return criteria;
        }
        return new SqlCriteria(leftSql, criteria.getOperator(), rightSql);
    }

    /**
     * Constant columns and constant row values keep their original SQL; a non-constant column is
     * replaced by its mapped table and name. Null means the operand cannot be mapped.
     */
    private SqlExpression mapOperand(ExpressionNode node, SqlExpression sql, ColumnMapping mapping) {
        if (node instanceof ColumnRef) {
            if (node.isConstant()) {
                return sql;
            }
            ColumnRef ref = (ColumnRef) node;
            if (!mapping.containsKey(ref)) {
                return null;
            }
            ColumnRef mapped = mapping.get(ref);
            return new SqlGeneralColumn(mapped.getTable(), mapped.getName());
        }
        if (node instanceof RowValue && node.isConstant()) {
            return sql;
        }
        return null;
    }

    /**
     * Adds one ValueCombination per batch, pairing the batch's IN SQL with the union of its key
     * plans.
     */
    private void addBatchCriteria(SqlTable table, List<ValueCombination> results, SqlExpression[] columns, ColumnRef[] keys, List<SqlExpression[]> batch, List<ColumnRef[]> keyBatch, boolean invalidated, Boolean nullFlag, QueryContext ctx) throws Exception {
        SqlCriteria batchCriteria = buildInCriteria(columns, batch);
        PlanNode batchPlan = buildMultiKey(table, keys, keyBatch, null, ctx);
        results.add(new ValueCombination(invalidated, SqlBuilder.createBuilder().buildCriteria(batchCriteria), nullFlag, true, batchPlan));
    }

    /**
     * Unions one key condition per group; groups that give no condition are skipped, and the
     * result is null if none remain.
     */
    private PlanNode buildMultiKey(SqlTable table, ColumnRef[] keys, List<ColumnRef[]> keyGroups, ColumnMapping mapping, QueryContext ctx) throws Exception {
        if (keys == null || keys.length == 0 || keyGroups == null || keyGroups.isEmpty()) {
            return null;
        }
        PlanNode combined = null;
        for (ColumnRef[] key : keyGroups) {
            PlanNode item = buildKeyCondition(table, keys, key, mapping, ctx);
            if (item != null) {
                combined = combined == null ? item : JoinStateSet.union(combined, item, PropagationLevel.ValuePropagation, ctx.getOptions());
            }
        }
        return combined;
    }

    /**
     * Example: columns [a] with batch [[1], [2]] gives a IN (1, 2), while columns [a, b] with [[1,
     * 2], [3, 4]] gives (a, b) IN ((1, 2), (3, 4)). Group widths are not checked here.
     */
    private static SqlCriteria buildInCriteria(SqlExpression[] columns, List<SqlExpression[]> batch) {
        int columnCount = columns.length;
        boolean compositeKey = columnCount > 1;
        SqlExpression[] tuples = new SqlExpression[batch.size()];
        for (int t = 0; t < batch.size(); t++) {
            SqlExpression[] values = batch.get(t);
            if (compositeKey) {
                tuples[t] = new SqlExpressionList(values);
            } else {
                tuples[t] = values[0];
            }
        }
        SqlExpression columnExpression = compositeKey ? new SqlExpressionList(columns) : columns[0];
        SqlExpressionList valueList = new SqlExpressionList(tuples);
        return new SqlCriteria(columnExpression, ComparisonType.IN, valueList);
    }

    TableCondition toGroupedCondition(SqlTable table, InGroupSpec spec, SqlExpression[] columns, ColumnRef[] keys, List<SqlExpression[]> valueGroups, List<ColumnRef[]> keyGroups, boolean invalidated, Boolean nullFlag, QueryContext ctx) throws Exception {
        // Returns null when there are no value groups or the first group is null or empty.
        if (valueGroups == null || valueGroups.isEmpty() || valueGroups.get(0) == null || valueGroups.get(0).length == 0) {
            return null;
        }
        List<ValueCombination> results = new ArrayList<>();
        boolean hasNulls = spec.isNullable();

        if (spec.isBatched()) {
            List<SqlExpression[]> batchGroups = new ArrayList<>();
            // Key groups are carried along only when they line up one-to-one with the value
            // groups; otherwise batchKeys is null and the batch plans come out null.
            List<ColumnRef[]> batchKeys = keyGroups != null && keyGroups.size() == valueGroups.size() ? new ArrayList<>() : null;
            for (int b = 0; b < valueGroups.size(); b++) {
                SqlExpression[] values = valueGroups.get(b);
                batchGroups.add(values);
                if (batchKeys != null) {
                    batchKeys.add(keyGroups.get(b));
                }
                // Example: 5 groups with batch size 2 give batches of 2, 2 and 1. A batch size of
                // -1 is never reached, so all groups go into the single trailing batch.
                if (batchGroups.size() == spec.getBatchSize()) {
                    addBatchCriteria(table, results, columns, keys, batchGroups, batchKeys, invalidated, nullFlag, ctx);
                    batchGroups.clear();
                    if (batchKeys != null) {
                        batchKeys.clear();
                    }
                }
            }
            if (!batchGroups.isEmpty()) {
                addBatchCriteria(table, results, columns, keys, batchGroups, batchKeys, invalidated, nullFlag, ctx);
            }
        } else {
            for (int g = 0; g < valueGroups.size(); g++) {
                SqlExpression[] values = valueGroups.get(g);
                ColumnRef[] groupKeys = keyGroups != null && keyGroups.size() > g ? keyGroups.get(g) : null;
                // Each group must match the column count, and so must its key group when one
                // exists.
                if (values.length != columns.length || groupKeys != null && groupKeys.length != columns.length) {
                    throw ErrorClassifier.create(new ErrorRecord(inClauseMismatchMessage));
                }
                SqlExpression left = columns[0];
                SqlExpression right = values[0];
                // Example: columns [a, b] with values [1, 2] become a = 1 AND b = 2, joined left
                // to right.
                SqlConditionNode combined = new SqlCriteria(left, ComparisonType.EQUAL, right);
                for (int c = 1; c < columns.length; c++) {
                    SqlExpression column = columns[c];
                    SqlExpression value = values[c];
                    SqlCriteria part = new SqlCriteria(column, ComparisonType.EQUAL, value);
                    combined = new SqlCondition(combined, SqlLogicalOperator.And, part);
                }
                PlanNode plan = buildKeyCondition(table, keys, groupKeys, null, ctx);
                results.add(new ValueCombination(invalidated, SqlBuilder.createBuilder().buildCriteria(combined), nullFlag, true, plan));
            }
        }

        // A left join is used for nullable groups that are unbatched (-1) or batched by more than
        // one, or when there are no keys and the table has a time span.
        boolean useLeftJoin = hasNulls && (spec.getBatchSize() == -1 || spec.getBatchSize() > 1) || keys == null && ctx.getTimeSpans().findTimeSpan(table) != null;
        return new TableCondition(results, useLeftJoin, ctx);
    }

    /**
     * Builds a plan only for tables with a time span; key columns plus referenced groups go to
     * buildMultiKey.
     */
    PlanNode buildIndexCondition(SqlTable table, ColumnMapping mapping, QueryContext ctx, ColumnRef[] keys, List<ColumnRef[]> referenced) throws Exception {
        if (!ctx.getTimeSpans().hasTimeSpan(table)) {
            return null;
        }

        if (keys != null && referenced != null) {
            return buildMultiKey(table, keys, referenced, mapping, ctx);
        }

        ColumnRef constantRef = null;
        ColumnRef boundRef = null;
        ComparisonType comparison = getComparisonType();
        if (getLeft() instanceof ColumnRef && getRight() instanceof ColumnRef) {
            ColumnRef right = (ColumnRef) getRight();
            ColumnRef left = (ColumnRef) getLeft();
            // Parameters do not count as constants here. When the constant is on the left, the
            // operator is mirrored so the bound column always reads as the left side: 5 < x is
            // handled as x > 5.
            if (right.isConstant() && !(right instanceof ParameterRef)) {
                boundRef = left;
                constantRef = right;
            } else if (left.isConstant() && !(left instanceof ParameterRef)) {
                boundRef = right;
                constantRef = left;
                comparison = mirrorComparison(comparison);
            }
        }
        if (constantRef == null) {
            return null;
        }

        // Time-span statistics are looked up only for range operators, since findStatistics
        // matches only those.
        TimeSpanSlicing statistics = isRangeOperator(comparison) ? findStatistics(comparison, table, boundRef, constantRef, ctx) : null;
        return buildComparisonCondition(boundRef, constantRef, mapping, ctx, comparison, statistics);
    }

    /**
     * Intersects one equality condition per key column; if any key has no usable value, the whole
     * condition is null.
     */
    private PlanNode buildKeyCondition(SqlTable table, ColumnRef[] keys, ColumnRef[] values, ColumnMapping mapping, QueryContext ctx) throws Exception {
        if (keys == null || keys.length == 0) {
            return null;
        }
        if (!ctx.getTimeSpans().hasTimeSpan(table)) {
            return null;
        }
        PlanNode state = null;
        for (int i = 0; i < keys.length; i++) {
            // A missing or short values array leaves the right side null, which makes
            // buildComparisonCondition return null and ends the loop.
            ColumnRef right = values != null && values.length > i ? values[i] : null;
            PlanNode condition = buildComparisonCondition(keys[i], right, mapping, ctx, ComparisonType.EQUAL, null);
            state = state == null ? condition : JoinStateSet.intersect(state, condition, PropagationLevel.ValuePropagation, ctx.getOptions());
            if (state == null) {
                return null;
            }
        }
        return state;
    }

    static PlanNode buildComparisonCondition(ColumnRef left, ColumnRef right, ColumnMapping columns, QueryContext ctx, ComparisonType comparison, TimeSpanSlicing statistics) {
        // Requires a constant right column; the left column is translated through the mapping when
        // it appears there.
        if (right == null || !right.isConstant()) {
            return null;
        }
        ColumnAccessor rightAccessor = new ColumnAccessor(right, ctx.getColumnSource());
        ConditionItem item = new ConditionItem(rightAccessor, comparison, PropagationLevel.ValuePropagation);
        ConditionItemList items = new ConditionItemList();
        items.add(item);

        ColumnRef mapped = left;
        if (columns != null && columns.containsKey(mapped)) {
            mapped = columns.get(mapped);
        }

        ColumnAccessor evalAccessor;
        if (statistics != null) {
            evalAccessor = new SlicedColumnAccessor(mapped, ctx.getColumnSource());
            // A sliced accessor is registered with the time-span statistics, together with whether
            // the operator is > or >=.
            statistics.register((SlicedColumnAccessor) evalAccessor, comparison == ComparisonType.BIGGER_EQUAL || comparison == ComparisonType.BIGGER);
        } else {
            evalAccessor = new ColumnAccessor(mapped, ctx.getColumnSource());
        }
        ConditionEvaluator evaluator = new ConditionEvaluator(evalAccessor, items);
        return new PlanNode(evalAccessor, evaluator, ctx);
    }

    @Override
    protected Value compareValues(Value value1, Value value2) {
        // Delegates to the strategy, which returns an Outcome; evaluateOperands routes through
        // here as well.
        return strategy.compare(value1, value2);
    }

    @Override
    protected Value evaluateOperands(Value value1, Value value2) {
        return compareValues(value1, value2);
    }

    /**
     * Requires the bound column's table alias to equal the target table's alias (case-insensitive
     * and null-safe), plus a span for that table.
     */
    private TimeSpanSlicing findStatistics(ComparisonType comparison, SqlTable table, ColumnRef left, ColumnRef right, QueryContext ctx) {
        if (left == null || right == null) {
            return null;
        }
        if (!NameUtils.equalsIgnoreCaseNullSafe(left.getTable().getAlias(), table.getAlias())) {
            return null;
        }
        TimeSpanSlicing statistics = ctx.getTimeSpans().findTimeSpan(table);
        if (statistics == null) {
            return null;
        }
        // > or >= qualifies only on the span's start column, and < or <= only on its end column.
        boolean upper = (comparison == ComparisonType.BIGGER || comparison == ComparisonType.BIGGER_EQUAL) && NameUtils.equalsIgnoreCaseNullSafe(statistics.getStartName(), left.getName());
        if (upper) {
            return statistics;
        }
        boolean lower = (comparison == ComparisonType.SMALLER || comparison == ComparisonType.SMALLER_EQUAL) && NameUtils.equalsIgnoreCaseNullSafe(statistics.getEndName(), left.getName());
        if (lower) {
            return statistics;
        }
        return null;
    }

    private boolean isRangeOperator(ComparisonType comparison) {
        return comparison == ComparisonType.BIGGER_EQUAL || comparison == ComparisonType.BIGGER || comparison == ComparisonType.SMALLER_EQUAL || comparison == ComparisonType.SMALLER;
    }

    /**
     * Swaps the operand order: > becomes <, >= becomes <=, and the reverse; any other operator is
     * returned unchanged.
     */
    private static ComparisonType mirrorComparison(ComparisonType comparison) {
        if (comparison == ComparisonType.BIGGER) {
            return ComparisonType.SMALLER;
        }
        if (comparison == ComparisonType.BIGGER_EQUAL) {
            return ComparisonType.SMALLER_EQUAL;
        }
        if (comparison == ComparisonType.SMALLER) {
            return ComparisonType.BIGGER;
        }
        if (comparison == ComparisonType.SMALLER_EQUAL) {
            return ComparisonType.BIGGER_EQUAL;
        }
        return comparison;
    }

    // Members the pushdown planner reads (PushdownPlanner).

    /**
     * True for a comparison against a subquery: an IN or DISTINCT FROM subquery, or a subquery
     * operand on either side.
     */
    public boolean hasSubquery() {
        if (isSubQueryIn()) {
            return true;
        }
        // A condition that is not a SqlCriteria never counts as having a subquery.
        if (!(getCriteria() instanceof SqlCriteria)) {
            return false;
        }
        SqlCriteria criteria = (SqlCriteria) getCriteria();
        return criteria.getLeft() instanceof SqlSubQueryExpression || criteria.getRight() instanceof SqlSubQueryExpression;
    }

    /**
     * True when a constant operand bounds the other column's values, so the value may be carried
     * to that column's table: =, <, <=, > and >=, which are never true for a NULL. IS, DISTINCT
     * FROM, LIKE, IN and the others are not.
     */
    public boolean allowsValuePropagation() {
        return !hasSubquery() && (comparisonType == ComparisonType.EQUAL || isRangeOperator(comparisonType));
    }
}
