package CalvoRio;

import cdata.sql.JoinType;
import cdata.sql.SqlJoin;
import cdata.sql.SqlModifier;
import cdata.sql.SqlParser;
import cdata.sql.SqlStatement;
import cdata.sql.SqlTable;

/**
 * Swaps the two sides of the first join of a join chain: "a LEFT JOIN b ON c" becomes
 * "b RIGHT JOIN a ON c", and the joins that follow stay after it. The join to invert is the one
 * the exception's detail names: a SqlJoin, or the alias (a String or a SqlTable) of either of its
 * tables. Without a detail every RIGHT join is inverted, so the engine reads it as a LEFT join.
 */
class JoinInverter extends SqlModifier {
    private final SqlStatement statement;
    private final Object detail;
    private final QueryLog tracer;

    public JoinInverter(SqlStatement statement, JoinConversionException exception, QueryLog tracer) {
        this.statement = statement;
        this.detail = exception == null ? null : exception.getDetail();
        this.tracer = tracer;
    }

    /**
     * Works on the statement given to the constructor, which is the parser's statement.
     */
    @Override
    public boolean modify(SqlParser parser) throws Exception {
        return this.processStatement(this.statement != null ? this.statement : parser.getStatement());
    }

    /**
     * Only a table that heads a chain is inverted; a table reached through a join is the right
     * side of that join and is walked as it is.
     */
    @Override
    public SqlTable modifyTable(SqlTable table) throws Exception {
        boolean head = !(this.peekCloneable() instanceof SqlJoin);
        SqlTable walked = super.modifyTable(table);
        if (!head || walked == null || !walked.hasJoin() || !this.matches(walked, walked.getJoin())) {
            return walked;
        }
        SqlJoin join = walked.getJoin();
        SqlTable right = join.getTable();
        SqlTable left = SqlTable.createBuilder(walked).setJoin(right.getJoin()).build();
        SqlJoin inverted = new SqlJoin(invert(join.getJoinType()), left, join.getCondition(), join.isEach(), join.hasOuter());
        if (this.tracer != null) {
            this.tracer.log(LogMessage.of("Join inverted: " + aliasOf(right) + " joined with " + aliasOf(walked)), TraceLevel.COMMENTS);
        }
        return SqlTable.createBuilder(right).setJoin(inverted).build();
    }

    private boolean matches(SqlTable left, SqlJoin join) {
        JoinType type = join.getJoinType();
        if (type == JoinType.LEFT_SEMI || type == JoinType.LEFT_ANTI || type == JoinType.NONE) {
            return false;
        }
        if (this.detail == null) {
            return type == JoinType.RIGHT;
        }
        if (this.detail instanceof SqlJoin) {
            return this.detail == join || this.detail.equals(join);
        }
        String name = this.detail instanceof SqlTable ? aliasOf((SqlTable) this.detail) : String.valueOf(this.detail);
        return SqlColumnUtils.equalsIgnoreCase(name, aliasOf(join.getTable())) || SqlColumnUtils.equalsIgnoreCase(name, aliasOf(left));
    }

    private static String aliasOf(SqlTable table) {
        return table.getAlias();
    }

    /**
     * LEFT and RIGHT trade places; INNER, FULL and CROSS read the same from either side.
     */
    private static JoinType invert(JoinType type) {
        switch (type) {
            case LEFT:
                return JoinType.RIGHT;
            case RIGHT:
                return JoinType.LEFT;
            default:
                return type;
        }
    }
}
