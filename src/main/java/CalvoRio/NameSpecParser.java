/*
 * Reads the name of a principal of a privilege statement: user, 'user' or 'user'@'host', which
 * gives user@host.
 */
package CalvoRio;

import cdata.sql.SqlToken;
import cdata.sql.SqlTokenizer;

final class NameSpecParser {
   private final SqlTokenizer tokenizer;
   private String name;

   NameSpecParser(SqlTokenizer tokenizer) {
      this.tokenizer = tokenizer;
   }

   void parse() throws Exception {
      SqlToken token = tokenizer.NextToken();
      if (token.IsEmpty()) {
         throw tokenizer.MalformedSql(ErrorMessages.get("Expected name but statement ended prematurely."));
      }
      name = token.Value;
      if (tokenizer.LookaheadToken2().equals("@")) {
         tokenizer.NextToken();
         name += "@" + tokenizer.NextToken().Value;
      }
   }

   String getName() {
      return name;
   }
}
