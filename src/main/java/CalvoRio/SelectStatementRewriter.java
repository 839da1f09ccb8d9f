package CalvoRio;

import cdata.sql.IDataMetadata;
import cdata.sql.SqlConditionNode;
import cdata.sql.SqlModifier;
import cdata.sql.SqlQueryStatement;
import cdata.sql.SqlSelectUnionStatement;
import cdata.sql.SqlStatement;

import java.util.List;

/**
 * Walks the clauses of one statement (select list, FROM and joins, WHERE, GROUP BY, HAVING, WITH,
 * ORDER BY) and hands every statement nested in them (scalar sub-queries, derived tables, IN and
 * EXISTS sub-queries, common table expressions) to the rewriter, with a child context. So a
 * rewriter reaches the nested statements before it works on the statement itself. The statement
 * itself is not handed back. Its entry stands under several names that do the same walk.
 */
public class SelectStatementRewriter {
    private final SqlRewriter rewriter;
    private final IDataMetadata metadata;
    private final RewriteContext context;

    public SelectStatementRewriter(SqlRewriter rewriter, List<Exception> errors, IDataMetadata metadata, RewriteContext context) {
        this.rewriter = rewriter;
        this.metadata = metadata;
        this.context = context;
    }

    public void visitStatement(SqlStatement statement) throws Exception {
        if (statement == null || statement instanceof SqlSelectUnionStatement) {
            return;
        }
        new NestedStatementWalker(statement).walk();
    }

    public void rewriteSelect(SqlStatement statement) throws Exception {
        visitStatement(statement);
    }

    public void modifyColumns(SqlStatement statement) throws Exception {
        visitStatement(statement);
    }

    public void process(SqlStatement statement) throws Exception {
        visitStatement(statement);
    }

    public void rewrite(SqlStatement statement) throws Exception {
        visitStatement(statement);
    }

    /**
     * A SqlModifier that changes nothing itself: the top statement's clauses are walked, each
     * nested statement goes to the rewriter, which changes it in place.
     */
    private final class NestedStatementWalker extends SqlModifier {
        private final SqlStatement top;

        NestedStatementWalker(SqlStatement top) {
            this.top = top;
        }

        void walk() throws Exception {
            processStatement(top);
        }

        @Override
        protected boolean processStatement(SqlStatement statement) throws Exception {
            if (statement == top) {
                return super.processStatement(statement);
            }
            RewriteContext child = RewriteContext.forStatement(context, statement);
            if (statement instanceof SqlQueryStatement) {
                rewriter.rewrite(statement, metadata, child);
            }
            return false;
        }

        @Override
        protected SqlConditionNode modifyCondition(SqlConditionNode condition) throws Exception {
            return ExpressionWalker.keepsTrue(condition) ? condition : super.modifyCondition(condition);
        }
    }
}
