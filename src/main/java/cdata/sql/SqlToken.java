package cdata.sql;

/**
 * One token of SQL text. A quoted token keeps its text without the quotes and names the quote
 * characters it had ("[" and "]", "\"", "`" or "'").
 */
public class SqlToken {
   /**
    * The end of the input, or the ';' that ends a statement.
    */
   public static final SqlToken None = new SqlToken(TokenKind.None, null);
   public static final SqlToken Open = new SqlToken(TokenKind.Symbol, "(");
   public static final SqlToken Close = new SqlToken(TokenKind.Symbol, ")");

   public String Value;
   public TokenKind Kind;
   public boolean WasQuoted;
   public String OpenQuote;
   public String CloseQuote;

   public SqlToken(TokenKind kind, String value) {
      this.Kind = kind;
      this.Value = value;
   }

   SqlToken(TokenKind kind, String value, String openQuote, String closeQuote) {
      this(kind, value);
      this.WasQuoted = true;
      this.OpenQuote = openQuote;
      this.CloseQuote = closeQuote;
   }

   public boolean IsEmpty() {
      return Kind == TokenKind.None;
   }

   public boolean IsParameter() {
      return Kind == TokenKind.Parameter;
   }

   /**
    * Against a String, the value ignoring case, quoted or not; against a token, the kind and the
    * value.
    */
   @Override
   public boolean equals(Object other) {
      if (other instanceof String) {
         return Value != null && Value.equalsIgnoreCase((String)other);
      }
      if (!(other instanceof SqlToken)) {
         return false;
      }
      SqlToken token = (SqlToken)other;
      return Kind == token.Kind && (Value == null ? token.Value == null : Value.equalsIgnoreCase(token.Value));
   }

   @Override
   public int hashCode() {
      return Value == null ? Kind.hashCode() : Value.toUpperCase().hashCode();
   }

   @Override
   public String toString() {
      return Value;
   }
}
