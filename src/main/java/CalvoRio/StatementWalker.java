package CalvoRio;

import cdata.sql.SqlStatement;

/**
 * Passes a statement tree to a StatementVisitor: the statement itself and, through the nodes'
 * accept, its tables, columns, conditions, common table expressions and nested statements.
 */
public class StatementWalker {
    private final StatementVisitor visitor;

    public StatementWalker(StatementVisitor visitor) {
        this.visitor = visitor;
    }

    /**
     * A null statement is not walked.
     */
    public void walk(SqlStatement statement) throws Exception {
        if (statement != null) {
            statement.accept(this.visitor);
        }
    }
}
