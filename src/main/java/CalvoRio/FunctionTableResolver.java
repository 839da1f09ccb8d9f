package CalvoRio;

import cdata.sql.IResultSet;
import cdata.sql.SqlTableValues;

/**
 * The name ColumnResolver gives BuiltInFunctionResults: the result of a table-valued function,
 * whose metadata is the function table's columns.
 */
public class FunctionTableResolver extends BuiltInFunctionResults {
    public static IResultSet resolve(SqlTableValues function) throws Exception {
        return execute(function);
    }
}
