/*
 * A query trace message: one of the fixed texts below, or any text through of and create.
 * withText and format give the message with the argument appended, as in
 * EVALUATION_TIME.withText("12" + MILLISECONDS.text()), which reads "Query evaluation time: 12 ms".
 */
package CalvoRio;

public class LogMessage {

   /**
    * Several texts are fragments that join through withText, the spaces carried in the fragments:
    * EXECUTING_QUERY.withText(PASSTHROUGH_PREFIX.text()).withText(QUERY_PREFIX.text()) reads
    * "Executing pass-through query: ".
    */
   public static final LogMessage NEW_QUERY = new LogMessage("New query.");
   public static final LogMessage PARAMETER_NOTICE = new LogMessage("The query parameters were checked and need attention.");
   public static final LogMessage DIRECT_EXECUTION = new LogMessage("Executing the query directly on the source.");
   public static final LogMessage METADATA_EVALUATED = new LogMessage("Query metadata evaluated.");
   public static final LogMessage EVALUATION_TIME = new LogMessage("Query evaluation time: ");
   public static final LogMessage MILLISECONDS = new LogMessage(" ms");
   /**
    * The binding fragments join the same way: SOURCE_BINDING, a table name t, BINDING_SEPARATOR
    * and BINDING_CACHED give "Table bound to an outer query source: t (cached result) as ".
    */
   public static final LogMessage SOURCE_BINDING = new LogMessage("Table bound to an outer query source: ");
   public static final LogMessage BINDING_SEPARATOR = new LogMessage(" ");
   public static final LogMessage BINDING_CACHED = new LogMessage("(cached result) as ");
   public static final LogMessage BINDING_FUSED = new LogMessage("(fused) as ");
   public static final LogMessage REWRITE_APPLIED = new LogMessage("Sub-queries rewritten.");
   public static final LogMessage REWRITE_NORMALIZED = new LogMessage("Rewritten query normalized.");
   public static final LogMessage SUBQUERY_EXECUTION = new LogMessage("Executing sub-query.");
   public static final LogMessage SUBQUERY_TEXT = new LogMessage("Sub-query: ");
   public static final LogMessage COLUMNS_ONLY = new LogMessage("Columns-only query answered from the table metadata: ");
   public static final LogMessage MULTI_QUERY_COLUMNS_ONLY = new LogMessage("Columns-only query answered from the table metadata.");
   public static final LogMessage SCHEMA_ONLY = new LogMessage("Schema-only query: ");
   public static final LogMessage INTERNAL_QUERY = new LogMessage("Executing internal query: ");
   public static final LogMessage INTERNAL_QUERY_FAILED = new LogMessage("Internal query gave no result: ");
   public static final LogMessage EXECUTING_QUERY = new LogMessage("Executing ");
   public static final LogMessage PASSTHROUGH_PREFIX = new LogMessage("pass-through ");
   public static final LogMessage SCHEMA_ONLY_PREFIX = new LogMessage("schema-only ");
   public static final LogMessage QUERY_PREFIX = new LogMessage("query: ");
   public static final LogMessage PUSHING_STATEMENT = new LogMessage("Pushing statement to the source: ");
   public static final LogMessage COLUMN_LOOKUP = new LogMessage("Looking up the columns of table ");
   public static final LogMessage COLUMN_LOOKUP_SUFFIX = new LogMessage(" at the source.");

   /**
    * Final, so withText and format never change a message; the shared constants keep their text.
    */
   private final String text;

   /**
    * Private: new messages come only from the constants, of and create.
    */
   private LogMessage(String text) {
      this.text = text;
   }

   public static LogMessage of(String text) {
      return new LogMessage(text);
   }

   /**
    * Same as of. LogMessage defines no equals, so two messages with the same text are distinct
    * objects.
    */
   public static LogMessage create(String text) {
      return of(text);
   }

   public LogMessage withText(String value) {
      // Plain string concatenation: a null value appends the four letters "null".
      return new LogMessage(text + value);
   }

   /**
    * Does no placeholder substitution; the value is only appended, as in withText.
    */
   public LogMessage format(String value) {
      return withText(value);
   }

   public String text() {
      return text;
   }

   /**
    * Same text as text(), under a getter name.
    */
   public String getText() {
      return text;
   }
}
