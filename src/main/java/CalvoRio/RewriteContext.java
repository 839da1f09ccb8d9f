package CalvoRio;

import cdata.sql.SqlCommonTableExpression;
import cdata.sql.SqlQueryStatement;
import cdata.sql.SqlSelectStatement;
import cdata.sql.SqlStatement;

/**
 * The statement a rewrite works on, linked to the contexts of the statements around it, so a
 * nested statement still sees the common table expressions its enclosing statements define.
 */
public class RewriteContext {
    private final RewriteContext parent;
    private final SqlStatement statement;

    private RewriteContext(RewriteContext parent, SqlStatement statement) {
        this.parent = parent;
        this.statement = statement;
    }

    /**
     * The context of a top-level statement.
     */
    public static RewriteContext create(SqlStatement statement) {
        return new RewriteContext(null, statement);
    }

    /**
     * The context of a statement nested in the one of the given context.
     */
    public static RewriteContext forStatement(RewriteContext context, SqlStatement statement) {
        return new RewriteContext(context, statement);
    }

    public static RewriteContext forQuery(RewriteContext context, SqlQueryStatement query) {
        return forStatement(context, query);
    }

    public static RewriteContext createChild(RewriteContext context, SqlSelectStatement select) {
        return forStatement(context, select);
    }

    public SqlStatement getStatement() {
        return statement;
    }

    /**
     * True when this statement or an enclosing one has a WITH entry of the name, ignoring case.
     */
    public boolean definesTable(String name) {
        for (RewriteContext c = this; c != null; c = c.parent) {
            if (c.statement == null || c.statement.getWithClause() == null) {
                continue;
            }
            for (SqlCommonTableExpression cte : c.statement.getWithClause()) {
                if (cte.getName() != null && cte.getName().equalsIgnoreCase(name)) {
                    return true;
                }
            }
        }
        return false;
    }
}
