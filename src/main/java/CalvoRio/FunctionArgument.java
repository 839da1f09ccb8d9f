/*
 * Holds a function argument's column binding and fixed SqlValue. Both are set at construction and
 * returned unchanged by the getters.
 */
package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.IFunctionArg;
import cdata.sql.SqlValue;

public class FunctionArgument implements IFunctionArg {
    private ColumnInfo dynamicBinding;
    private SqlValue staticBinding;
    
    public FunctionArgument(ColumnInfo dynamicBinding, SqlValue staticBinding) {
        this.dynamicBinding = dynamicBinding;
        this.staticBinding = staticBinding;
    }
    
    @Override
    public ColumnInfo getDynamicBinding() {
        return this.dynamicBinding;
    }

    @Override
    public SqlValue getStaticBinding() {
        return this.staticBinding;
    }

}
