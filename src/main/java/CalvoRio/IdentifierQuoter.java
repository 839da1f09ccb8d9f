package CalvoRio;

import cdata.sql.RebuildOptions;

/**
 * Readies a name for the quoting of RebuildOptions: a name already between the options' quotes
 * is taken out of them, so that it is not quoted twice.
 */
public class IdentifierQuoter {

   /**
    * The name without the options' quotes around it, its doubled closing quotes made single:
    * "a""b" gives a"b with double quotes; any other name comes back as given.
    */
   public static String quoteName(String name, RebuildOptions options) {
      String open = options.getOpenQuote();
      String close = options.getCloseQuote();
      if (name == null || StringUtil2.isNullOrEmpty(open) || name.length() < open.length() + close.length()
         || !name.startsWith(open) || !name.endsWith(close)) {
         return name;
      }
      return name.substring(open.length(), name.length() - close.length()).replace(close + close, close);
   }
}
