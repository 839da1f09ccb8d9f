package CalvoRio;

import java.util.ArrayList;
import java.util.List;

/**
 * The outer columns a derived table (FROM (SELECT ...) x) refers to, as bound by the enclosing
 * statement.
 */
public class SubqueryListResult {
    private final List<SubqueryRef> refs;

    public SubqueryListResult(List<SubqueryRef> refs) {
        this.refs = refs == null ? new ArrayList<SubqueryRef>() : refs;
    }

    public List<SubqueryRef> getRefs() {
        return refs;
    }

    /**
     * True when the derived table refers to columns of the enclosing statement.
     */
    public boolean isCorrelated() {
        return !refs.isEmpty();
    }
}
