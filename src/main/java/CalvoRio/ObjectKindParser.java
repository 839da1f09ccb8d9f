/*
 * Reads an optional object-kind keyword from a SQL tokenizer. If the lookahead token is TABLE,
 * FUNCTION or PROCEDURE, it records that kind and consumes the token; otherwise it consumes
 * nothing and keeps the previous kind, which starts as TABLE.
 */
package CalvoRio;

import cdata.sql.SqlToken;
import cdata.sql.SqlTokenizer;

final class ObjectKindParser {
   private final SqlTokenizer tokenizer;
   private ObjectKind kind;

   public ObjectKindParser(SqlTokenizer tokenizer) {
      this.kind = ObjectKind.TABLE;
      this.tokenizer = tokenizer;
   }

   public void consumeKind() throws Exception {
      SqlToken token = this.tokenizer.LookaheadToken2();
      if (token.equals("TABLE")) {
         this.kind = ObjectKind.TABLE;
         this.tokenizer.NextToken();
      } else if (token.equals("FUNCTION")) {
         this.kind = ObjectKind.FUNCTION;
         this.tokenizer.NextToken();
      } else if (token.equals("PROCEDURE")) {
         this.kind = ObjectKind.PROCEDURE;
         this.tokenizer.NextToken();
      }

   }

   public ObjectKind getKind() {
      return this.kind;
   }
}
