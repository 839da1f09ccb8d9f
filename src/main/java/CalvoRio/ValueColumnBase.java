package CalvoRio;

import cdata.sql.QueryParameter;
import cdata.sql.SqlExpression;
import cdata.sql.SqlTable;
import cdata.sql.SqlValue;
import cdata.sql.SqlValueExpression;

import java.sql.Types;

/**
 * A column whose value comes from an expression rather than from a source row, such as a literal.
 * It keeps the expression, the expression it was taken from, and the alias it is selected under.
 */
public abstract class ValueColumnBase extends ColumnNode {
    private final SqlExpression expression;
    private final SqlExpression source;
    private final String alias;
    private final String defaultName;
    /**
     * The value given for a parameter marker, taken from the query's parameters when bound.
     */
    private QueryParameter parameter;

    /**
     * @param expression the expression the value is computed from
     * @param source the expression as written in the statement
     * @param name the column's name, or null
     * @param table the table the column is placed in
     * @param alias the alias it is selected under, or null
     * @param defaultName the name used when it has neither name nor alias
     */
    protected ValueColumnBase(SqlExpression expression, SqlExpression source, String name, SqlTable table, String alias,
                              String defaultName, FilterNode parent) {
        super(name, table, parent);
        this.expression = expression;
        this.source = source;
        this.alias = alias;
        this.defaultName = defaultName;
    }

    protected ValueColumnBase(ValueColumnBase caller) throws Exception {
        super(caller);
        this.expression = caller.expression;
        this.source = caller.source;
        this.alias = caller.alias;
        this.defaultName = caller.defaultName;
        this.parameter = caller.parameter;
    }

    @Override
    public SqlExpression getExpression() {
        return expression;
    }

    public SqlExpression getSource() {
        return source;
    }

    public String getAlias() {
        return alias;
    }

    /**
     * The name, or the default name when the column has none.
     */
    @Override
    public String getBaseName() {
        String name = super.getBaseName();
        return StringUtil2.isNullOrEmpty(name) ? defaultName : name;
    }

    /**
     * The alias of the table the column is placed in.
     */
    public String getTableAlias() {
        return getTable() == null ? null : getTable().getAlias();
    }

    /**
     * A value that does not depend on the row needs no grouping.
     */
    @Override
    public boolean isDeferred() {
        return true;
    }

    @Override
    public boolean isConstant() {
        return expression != null && (expression.isEvaluatable() || isParameter());
    }

    private boolean isParameter() {
        return expression instanceof SqlValueExpression && ((SqlValueExpression) expression).isParameter();
    }

    /**
     * A parameter marker takes the value given for it by name, "@" or ":" aside.
     */
    @Override
    public void bind(QueryContext ctx) throws Exception {
        super.bind(ctx);
        if (isParameter() && ctx.getDefinition() != null && ctx.getDefinition().getQueryParameters() != null) {
            String name = ((SqlValueExpression) expression).getParameterName();
            for (QueryParameter p : ctx.getDefinition().getQueryParameters()) {
                if (name != null && p.getName() != null && name.replaceFirst("^[@:]", "").equalsIgnoreCase(p.getName().replaceFirst("^[@:]", ""))) {
                    parameter = p;
                }
            }
        }
    }

    @Override
    public Value evaluate(RowBuffer row) throws Exception {
        NodeResult result = evaluateNested(row);
        return new Value(result.getValue(), result.getSqlType());
    }

    /**
     * The value of the expression; the row is not read. A whole-number literal, given as text,
     * is read as the Integer or Long its type says.
     */
    public NodeResult evaluateNested(RowBuffer rec) throws Exception {
        if (parameter != null) {
            return new NodeResult(parameter.getOriginalValue(), parameter.getDataType());
        }
        if (expression == null || !expression.isEvaluatable()) {
            return new NodeResult(null, Types.NULL);
        }
        SqlValue value = expression.evaluate();
        if (value == null || value.isNull()) {
            return new NodeResult(null, Types.NULL);
        }
        Object original = value.getOriginalValue();
        if (original instanceof String && value.getDataType() == Types.INTEGER) {
            original = Integer.valueOf(((String) original).trim());
        } else if (original instanceof String && value.getDataType() == Types.BIGINT) {
            original = Long.valueOf(((String) original).trim());
        }
        return new NodeResult(original, value.getDataType());
    }
}
