package cdata.sql;

/**
 * The SQL dialect statements are read and written in; a subclass adapts them to one database.
 */
public class Dialect {

   // Writing: the hooks SqlBuilder calls. Each returns null where the builder's own text stands.

   /**
    * The options this dialect writes with; null when it has none of its own.
    */
   public RebuildOptions getRebuildOptions() {
      return null;
   }

   /**
    * The options the hooks below write with: the dialect's own, or the SQLite ones.
    */
   RebuildOptions buildOptions() {
      RebuildOptions options = getRebuildOptions();
      return options != null ? options : RebuildOptions.SQLite;
   }

   /**
    * The text of a term this dialect writes its own way, or null.
    */
   public String writeTerm(SqlExpression term) throws Exception {
      return null;
   }

   /**
    * The text of a subquery without its parentheses, or null.
    */
   public String buildSubQuery(SqlQueryStatement query) throws Exception {
      return null;
   }

   /**
    * The identifier with its closing quote doubled, to stand between the quotes.
    */
   public String encodeIdentifier(String identifier, String leftQuote, String rightQuote) {
      return escapeQuote(identifier, rightQuote);
   }

   static String escapeQuote(String text, String quote) {
      return text == null || quote == null || quote.isEmpty() ? text : text.replace(quote, quote + quote);
   }

   /**
    * name type [NOT NULL] [DEFAULT value], as in CREATE TABLE.
    */
   public String buildColumnDefinition(SqlColumnDefinition columnDef) throws Exception {
      return DialectUtilities.buildColumnDefinition(columnDef, buildOptions()).substring(1);
   }

   /**
    * PRIMARY KEY (the key columns), or null when no column is a key.
    */
   public String buildTableConstraint(SqlCollection<SqlColumnDefinition> columnDefs) throws Exception {
      StringBuilder keys = new StringBuilder();
      for (SqlColumnDefinition column : columnDefs) {
         if (column.IsKey) {
            keys.append(keys.length() > 0 ? ", " : "").append(buildOptions().quoteIdentifier(column.ColumnName, this));
         }
      }
      return keys.length() == 0 ? null : "PRIMARY KEY (" + keys + ")";
   }
}
