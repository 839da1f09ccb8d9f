package CalvoRio;

import cdata.sql.IQueryEvaluationResult;
import cdata.sql.OperationRank;
import cdata.sql.ResultInfo;

import java.util.Hashtable;
import java.util.List;

/**
 * An evaluation result that holds what it is given. Only the result info is set at first: the
 * element list, the rank table and the tips stay null until set, so a planner can tell a result
 * that lists nothing from one that lists an empty table.
 */
public class DefaultQueryEvaluationResult implements IQueryEvaluationResult {

    private ResultInfo resultInfo;
    private List<Object> unsupportedElements;
    private Hashtable<OperationRank, List<Object>> unsupportedOperations;
    private Hashtable<Object, Object> executionTips;

    public DefaultQueryEvaluationResult(ResultInfo resultInfo) {
        this.resultInfo = resultInfo;
    }

    @Override
    public ResultInfo getResultInfo() {
        return this.resultInfo;
    }

    public void setResultInfo(ResultInfo resultInfo) {
        this.resultInfo = resultInfo;
    }

    @Override
    public List<Object> getUnsupportedElements() {
        return this.unsupportedElements;
    }

    public void setUnsupportedElements(List<Object> unsupportedElements) {
        this.unsupportedElements = unsupportedElements;
    }

    @Override
    public Hashtable<OperationRank, List<Object>> getUnsupportedOperations() {
        return this.unsupportedOperations;
    }

    public void setUnsupportedOperations(Hashtable<OperationRank, List<Object>> unsupportedOperations) {
        this.unsupportedOperations = unsupportedOperations;
    }

    @Override
    public Hashtable<Object, Object> getExecutionTips() {
        return this.executionTips;
    }

    public void setExecutionTips(Hashtable<Object, Object> executionTips) {
        this.executionTips = executionTips;
    }
}
