package CalvoRio;

import cdata.sql.SqlParser;
import cdata.sql.StatementType;

/**
 * Adds to the message a write a table does not allow fails with (the
 * TableCapabilityErrorCustomizer option holds one); null adds nothing.
 */
public interface ErrorCustomizer {
   String customize(PropertySource connection, SqlParser query, StatementType type);
}
