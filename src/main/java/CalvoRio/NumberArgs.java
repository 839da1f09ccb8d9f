package CalvoRio;

/**
 * Reads the numeric arguments of SQL-style formatters, which arrive as text.
 */
public class NumberArgs {

   /**
    * Parses text (surrounding blanks ignored) into result[0]; false, with result[0] untouched,
    * when it is null or not a number.
    */
   public static boolean tryParseDouble(String text, double[] result) {
      if (text == null) {
         return false;
      }
      try {
         result[0] = Double.parseDouble(text.trim());
         return true;
      } catch (NumberFormatException e) {
         return false;
      }
   }

   /**
    * The error of an argument that is not a number, named after the formatter.
    */
   public static void reportInvalidNumber(String name, String value) throws FormatterException {
      throw FormatterErrors.create(name, "The value [{0}] is not a valid number.", value);
   }

   public static void reportInvalidArgument(String name, String value) throws FormatterException {
      reportInvalidNumber(name, value);
   }
}
