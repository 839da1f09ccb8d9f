package CalvoRio;

import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlSelectStatement;

/**
 * One level of a query split for slicing: a copy of a SELECT that is either the inner query the
 * source runs per slice or an outer query over the rows of the level below. It carries the hidden
 * (pseudo) columns it reads from the level below, and how its rows are evaluated.
 */
public class SlicedSelectStatement extends SqlSelectStatement
{
    /**
     * How the rows of a level are bounded: Immediate when the statement is run as written, with
     * its own WHERE if it kept one; None when it leaves its WHERE to the slicing, the source running
     * it slice by slice.
     */
    public enum Evaluation
    {
        Immediate,
        None
    }

    private SqlCollection<SqlColumn> pseudoColumns = new SqlCollection<SqlColumn>();
    private Evaluation evaluation;

    /**
     * Copies the statement, with its WHERE only when includeWhere is set. A sliced statement's
     * pseudo columns are copied too.
     */
    public SlicedSelectStatement(SqlSelectStatement statement, boolean includeWhere, Evaluation evaluation)
    {
        super(statement.getDialectProcessor());
        copyFrom(statement);
        if (!includeWhere)
        {
            setCriteria(null);
        }
        if (statement instanceof SlicedSelectStatement)
        {
            pseudoColumns.addAll(((SlicedSelectStatement)statement).pseudoColumns);
        }
        this.evaluation = evaluation;
    }

    /**
     * The hidden columns this level reads from the level below it: what that level selects, under
     * generated aliases, only for this level's aggregates, HAVING and ORDER BY. The client does not
     * see them.
     */
    public SqlCollection<SqlColumn> getPseudoColumns()
    {
        return pseudoColumns;
    }

    public Evaluation getEvaluation()
    {
        return evaluation;
    }

    @Override
    public Object clone()
    {
        return new SlicedSelectStatement(this, true, evaluation);
    }
}
