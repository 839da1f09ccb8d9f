/*
 * core.SqlTableParser under the name the CalvoRio code and the PostgreSQL dialect import: its
 * static entry points are reached through this name.
 */
package CalvoRio;

public class SqlTableParser extends core.SqlTableParser {

   private SqlTableParser() {
      super(null, null, null);
   }
}
