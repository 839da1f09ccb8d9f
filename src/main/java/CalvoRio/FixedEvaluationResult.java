package CalvoRio;

import cdata.sql.ResultInfo;

/**
 * The name the engine uses for an evaluation result it builds itself, such as None after a failed
 * evaluation; the same thing as DefaultQueryEvaluationResult.
 */
public class FixedEvaluationResult extends DefaultQueryEvaluationResult {

    public FixedEvaluationResult(ResultInfo resultInfo) {
        super(resultInfo);
    }
}
