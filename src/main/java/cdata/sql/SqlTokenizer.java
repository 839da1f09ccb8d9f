package cdata.sql;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import CalvoRio.ErrorMessages;

/**
 * Splits SQL text into tokens, one lookahead at a time, and can go back to an earlier position.
 * Comments (--, // and slash-star blocks) and white space are skipped. [..], ".." and `..` are
 * quoted identifiers, '..' (also N'..') a string; a doubled closing quote stands for itself.
 * Parameters are ?, :name, @name and @@name; ::type is one identifier, the cast of PostgreSQL.
 */
public class SqlTokenizer {
   /**
    * Reserved words: an unquoted one never names a column or is taken as an alias.
    */
   private static final Set<String> KEYWORDS = new HashSet<String>(Arrays.asList("SELECT", "FROM", "WHERE", "GROUP",
      "HAVING", "ORDER", "BY", "LIMIT", "OFFSET", "FETCH", "UNION", "INTERSECT", "EXCEPT", "JOIN", "INNER", "LEFT",
      "RIGHT", "FULL", "OUTER", "CROSS", "ON", "AND", "OR", "NOT", "AS", "IS", "IN", "LIKE", "BETWEEN", "CASE", "WHEN",
      "THEN", "ELSE", "END", "SET", "VALUES", "INTO", "DISTINCT", "EXISTS"));
   private static final String[] OPERATORS = {"<>", "!=", ">=", "<=", "||", "=="};

   private final String text;
   private int position;
   private SqlToken lookahead;
   private int lookaheadEnd;
   private SqlToken last = SqlToken.None;

   public SqlTokenizer(String sql) {
      this.text = sql == null ? "" : sql;
   }

   public String getInputText() {
      return text;
   }

   /**
    * The offset just after the last token consumed.
    */
   public int currentPosition() {
      return position;
   }

   /**
    * Goes back (or forward) to an offset taken from currentPosition.
    */
   public void Backtrack(int position) {
      this.position = position;
      this.lookahead = null;
   }

   /**
    * True when only white space and comments are left; a ';' is not the end.
    */
   public boolean EOF() {
      return skipSpace(position) >= text.length();
   }

   /**
    * The token most recently consumed.
    */
   public SqlToken LastToken() {
      return last;
   }

   /**
    * The next token, not consumed.
    */
   public SqlToken LookaheadToken2() throws Exception {
      if (lookahead == null) {
         int start = skipSpace(position);
         lookaheadEnd = start;
         lookahead = read(start);
      }
      return lookahead;
   }

   public SqlToken NextToken() throws Exception {
      SqlToken token = LookaheadToken2();
      position = lookaheadEnd;
      lookahead = null;
      last = token;
      return token;
   }

   public void EnsureNextToken(String expected) throws Exception {
      SqlToken token = NextToken();
      if (!token.equals(expected)) {
         throw expected(expected, token);
      }
   }

   /**
    * As EnsureNextToken, for a word that must not be quoted.
    */
   public void EnsureNextIdentifier(String expected) throws Exception {
      SqlToken token = NextToken();
      if (token.WasQuoted || !token.equals(expected)) {
         throw expected(expected, token);
      }
   }

   private Exception expected(String expected, SqlToken found) {
      return MalformedSql(ErrorMessages.format("Expected {0} but found {1}.", expected,
         found.IsEmpty() ? "end of statement" : found.Value));
   }

   /**
    * A syntax error at the current position, to be thrown.
    */
   public Exception MalformedSql(String message) {
      return ErrorMessages.createException("{0} Position: {1}.", message, position);
   }

   private int skipSpace(int p) {
      while (p < text.length()) {
         char c = text.charAt(p);
         if (Character.isWhitespace(c)) {
            p++;
         } else if ((c == '-' || c == '/') && text.startsWith(c == '-' ? "--" : "//", p)) {
            while (p < text.length() && text.charAt(p) != '\n' && text.charAt(p) != '\r') {
               p++;
            }
         } else if (text.startsWith("/*", p)) {
            int end = text.indexOf("*/", p + 2);
            p = end < 0 ? text.length() : end + 2;
         } else {
            break;
         }
      }
      return p;
   }

   /**
    * Reads the token at start and sets lookaheadEnd to the offset after it.
    */
   private SqlToken read(int start) throws Exception {
      if (start >= text.length()) {
         return SqlToken.None;
      }
      char c = text.charAt(start);
      switch (c) {
         case ';':
            lookaheadEnd = start + 1;
            return SqlToken.None;
         case '[':
            return quoted(start, start + 1, ']', TokenKind.Identifier, "[", "]");
         case '"':
            return quoted(start, start + 1, '"', TokenKind.Identifier, "\"", "\"");
         case '`':
            return quoted(start, start + 1, '`', TokenKind.Identifier, "`", "`");
         case '\'':
            return quoted(start, start + 1, '\'', TokenKind.String, "'", "'");
         case '?':
            return token(TokenKind.Parameter, start, start + 1);
         case '@':
            return token(TokenKind.Parameter, start, nameEnd(start + (text.startsWith("@@", start) ? 2 : 1), true));
         case ':':
            if (text.startsWith("::", start)) {
               return token(TokenKind.Identifier, start, nameEnd(start + 2, false));
            }
            if (nameEnd(start + 1, false) > start + 1) {
               return token(TokenKind.Parameter, start, nameEnd(start + 1, false));
            }
            break;
         default:
            break;
      }
      if ((c == 'N' || c == 'n') && text.startsWith("'", start + 1)) {
         return quoted(start, start + 2, '\'', TokenKind.String, "'", "'");
      }
      if (Character.isDigit(c) || c == '.' && start + 1 < text.length() && Character.isDigit(text.charAt(start + 1))) {
         return token(TokenKind.Number, start, numberEnd(start));
      }
      int end = nameEnd(start, false);
      if (end > start && !Character.isDigit(c)) {
         String word = text.substring(start, end).toUpperCase();
         TokenKind kind = word.equals("TRUE") || word.equals("FALSE") ? TokenKind.Bool
            : word.equals("NULL") ? TokenKind.Null : KEYWORDS.contains(word) ? TokenKind.Keyword : TokenKind.Identifier;
         return token(kind, start, end);
      }
      for (String operator : OPERATORS) {
         if (text.startsWith(operator, start)) {
            return token(TokenKind.Symbol, start, start + operator.length());
         }
      }
      return token(TokenKind.Symbol, start, start + 1);
   }

   private SqlToken token(TokenKind kind, int start, int end) {
      lookaheadEnd = end;
      return new SqlToken(kind, text.substring(start, end));
   }

   private int nameEnd(int p, boolean dotted) {
      while (p < text.length()) {
         char c = text.charAt(p);
         if (!Character.isLetterOrDigit(c) && c != '_' && c != '$' && c != '#' && !(dotted && c == '.')) {
            break;
         }
         p++;
      }
      return p;
   }

   private int numberEnd(int p) {
      while (p < text.length() && Character.isDigit(text.charAt(p))) {
         p++;
      }
      if (p < text.length() && text.charAt(p) == '.') {
         p++;
         while (p < text.length() && Character.isDigit(text.charAt(p))) {
            p++;
         }
      }
      if (p + 1 < text.length() && (text.charAt(p) == 'e' || text.charAt(p) == 'E')) {
         int q = p + 1 < text.length() && (text.charAt(p + 1) == '+' || text.charAt(p + 1) == '-') ? p + 2 : p + 1;
         if (q < text.length() && Character.isDigit(text.charAt(q))) {
            p = q;
            while (p < text.length() && Character.isDigit(text.charAt(p))) {
               p++;
            }
         }
      }
      return p;
   }

   /**
    * The text from contentStart up to the closing quote; two closing quotes stand for one.
    */
   private SqlToken quoted(int start, int contentStart, char close, TokenKind kind, String openQuote, String closeQuote)
      throws Exception {
      StringBuilder value = new StringBuilder();
      for (int p = contentStart; p < text.length(); p++) {
         char c = text.charAt(p);
         if (c == close) {
            if (p + 1 < text.length() && text.charAt(p + 1) == close) {
               p++;
            } else {
               lookaheadEnd = p + 1;
               return new SqlToken(kind, value.toString(), openQuote, closeQuote);
            }
         }
         value.append(c);
      }
      throw MalformedSql(ErrorMessages.format("Expected {0} but statement ended prematurely.", closeQuote));
   }
}
