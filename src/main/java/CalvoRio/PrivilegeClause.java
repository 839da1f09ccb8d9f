/*
 * The part of a GRANT or REVOKE statement that says what is granted: privilege ON [TABLE |
 * FUNCTION | PROCEDURE] name. Subclasses read the principals that follow.
 */
package CalvoRio;

import cdata.sql.SqlCollection;
import cdata.sql.SqlTokenizer;

abstract class PrivilegeClause {
   protected SqlCollection<String> principals = new SqlCollection<String>();
   protected ObjectKind objectType;
   /**
    * The privileges as written, such as SELECT, INSERT.
    */
   protected String privilege;
   protected String objectName;

   PrivilegeClause() {
   }

   PrivilegeClause(SqlTokenizer tokenizer) throws Exception {
      int start = tokenizer.currentPosition();
      while (!tokenizer.LookaheadToken2().equals("ON")) {
         if (tokenizer.NextToken().IsEmpty()) {
            throw tokenizer.MalformedSql(ErrorMessages.get("Expected ON but statement ended prematurely."));
         }
      }
      privilege = tokenizer.getInputText().substring(start, tokenizer.currentPosition()).trim();
      tokenizer.NextToken();
      ObjectKindParser kind = new ObjectKindParser(tokenizer);
      kind.consumeKind();
      objectType = kind.getKind();
      objectName = SqlTableParser.parseTable(tokenizer).getFullName();
   }
}
