package CalvoRio;

/**
 * What a request to a script asks for: a table's (or procedure's) rows, or its declarations.
 */
public enum RequestType {
   CALL_TABLE_DATA,
   CALL_INFO
}
