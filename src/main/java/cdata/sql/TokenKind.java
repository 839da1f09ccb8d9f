package cdata.sql;

/**
 * The kind of a SqlToken. None is the end of the input or a ';'; Keyword is a reserved word
 * that cannot stand for a name unquoted; String is a '...' literal; Symbol is an operator or
 * punctuation.
 */
public enum TokenKind {
   None,
   Identifier,
   Keyword,
   String,
   Number,
   Parameter,
   Bool,
   Null,
   Symbol
}
