package CalvoRio;

import cdata.sql.SqlSelectStatement;

/**
 * A SELECT run as one step of a recursive common table expression. A step whose shape is the one
 * already evaluated needs no new evaluation of what the source can run.
 */
public class RecursiveSelect extends SqlSelectStatement {
    private final boolean reevaluate;

    public RecursiveSelect(SqlSelectStatement step, boolean reevaluate) {
        super(step.getDialectProcessor());
        copyFrom(step);
        this.reevaluate = reevaluate;
    }

    public boolean needsReevaluation() {
        return this.reevaluate;
    }

    @Override
    public Object clone() {
        return new RecursiveSelect(this, this.reevaluate);
    }
}
