package CalvoRio;

import cdata.sql.IDataAccess;
import cdata.sql.IRealDbDataAccess;
import cdata.sql.SqlModifier;

/**
 * The rewrite a data access applies to a statement before it reaches the source. This base walks
 * the whole tree and changes nothing, so modify reports false; a source that needs rules of its
 * own overrides the modifyX hooks.
 */
class QueryModifier extends SqlModifier {

   public QueryModifier(IDataAccess access) {
   }

   public QueryModifier(IRealDbDataAccess access, boolean locally, boolean forInsert) {
   }
}
