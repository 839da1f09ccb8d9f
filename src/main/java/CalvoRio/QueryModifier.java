package CalvoRio;

import cdata.sql.SqlModifier;

/**
 * The rewrite a data access applies to a parsed statement before it is built for the database
 * (AbstractRealDbAccess.buildSql); the rewriting itself is SqlModifier's.
 */
public class QueryModifier extends SqlModifier {
}
