package CalvoRio;

import cdata.sql.IDataAccess;
import cdata.sql.IRealDbDataAccess;
import cdata.sql.SqlModifier;

/**
 * The rewrite a data access applies to a parsed statement before it is built for the database
 * (AbstractRealDbAccess.buildSql, SelectModifier); the rewriting itself is SqlModifier's. This base
 * changes nothing, so modify reports false; a source with rules of its own overrides the modifyX
 * hooks.
 */
public class QueryModifier extends SqlModifier {

   public QueryModifier(IDataAccess access) {
   }

   public QueryModifier(IRealDbDataAccess access, boolean locally, boolean forInsert) {
   }
}
