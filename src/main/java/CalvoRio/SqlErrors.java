package CalvoRio;

import cdata.sql.DriverException;

/**
 * ErrorMessages under the name the query checks use: an error in the SQL text of a query.
 */
public class SqlErrors extends ErrorMessages {
    public static DriverException queryError(String text) {
        return create(text);
    }
}
