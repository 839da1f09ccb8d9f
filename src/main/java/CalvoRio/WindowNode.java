package CalvoRio;

import cdata.sql.SqlFormulaColumn;

/**
 * A function evaluated over a window of rows: its PARTITION BY and ORDER BY nodes become its
 * children after the arguments. Its value is known only after the rows are read.
 */
public abstract class WindowNode extends FunctionNode {
    protected WindowNode(SqlFormulaColumn column, String functionName, FilterNode parent) {
        super(column, functionName, parent);
    }

    @Override
    public boolean isWindowed() {
        return true;
    }

    @Override
    public boolean isLateBound() {
        return true;
    }

    /**
     * True when the window's row order matters to the function itself, as it does for ROW_NUMBER
     * or LAG. An aggregate over a window does not depend on the order of the rows within a
     * partition, so an ORDER BY equal to the PARTITION BY may be dropped for it.
     */
    public boolean isSealed() {
        String name = getFunctionName();
        for (String aggregate : new String[] {Keywords.KEYWORD_A, Keywords.KEYWORD_C, Keywords.KEYWORD_D, Keywords.KEYWORD_E,
                Keywords.KEYWORD_F, Keywords.KEYWORD_G, Keywords.KEYWORD_H, Keywords.KEYWORD_I, Keywords.KEYWORD_J,
                Keywords.KEYWORD_K, Keywords.KEYWORD_L, Keywords.KEYWORD_M}) {
            if (StringUtil2.areEqual(name, aggregate, true)) {
                return false;
            }
        }
        return true;
    }
}
