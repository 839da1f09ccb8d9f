package CalvoRio;

/**
 * Hands out the names NESTED_TABLE1, NESTED_TABLE2, ... for tables that have none.
 */
final class NameGenerator {
   private int count;

   public String next() {
      return "NESTED_TABLE" + ++count;
   }
}
