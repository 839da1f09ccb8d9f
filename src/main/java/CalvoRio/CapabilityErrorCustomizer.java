package CalvoRio;

import cdata.sql.SqlParser;
import cdata.sql.StatementType;

/**
 * Supplies, under DbOptions.TableCapabilityErrorCustomizer, the text a source adds to the error
 * of a write the table does not allow (a view, or a table that is not insertable, updatable or
 * deletable); null adds nothing.
 */
public interface CapabilityErrorCustomizer {
  String buildMessage(ConnectionContext context, SqlParser parser, StatementType type) throws Exception;
}
