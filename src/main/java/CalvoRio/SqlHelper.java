package CalvoRio;

/**
 * Helpers for the names of SQL objects.
 */
public class SqlHelper {

   /**
    * The table name as metadata is looked up by: StringUtil2.normalizeName's form.
    */
   public static String normalizeName(String name) {
      return StringUtil2.normalizeName(name);
   }
}
