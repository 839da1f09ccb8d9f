package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Script formatters found by name in the registry and applied.
 */
class FormatterRegistryTest {

   private static String fmt(String name, String[] values, String... params) throws Exception {
      return FormatterRegistry.format(name, values, params);
   }

   private static String[] v(String... values) {
      return values;
   }

   /**
    * [attr | name(params)]: the attribute value goes to a value formatter.
    */
   @Test
   void valueFormattersApplyToTheAttributeValue() throws Exception {
      assertEquals("yes", fmt("startswith", v("xavier"), "x", "yes", "no"));
      assertEquals("no", fmt("StartsWith", v("abc"), "b", "yes", "no"));
      assertEquals("3", fmt("ceiling", v("2.1")));
      assertEquals("c", fmt("split", v("a,b,c"), ",", "-1"));
      assertEquals("", fmt("split", v("a,b,c"), ",", "-4"));
      assertEquals("yes", fmt("tobool", v("true"), "no,yes"));
      assertEquals("no", fmt("tobool", v("0"), "no,yes"));
   }

   /**
    * toutc reads the value with its offset (or the input format) and writes its UTC time;
    * datecompare gives the sign of the value against the parameter date.
    */
   @Test
   void dateFormattersReadAndCompareDates() throws Exception {
      assertEquals("2024-01-01 08:00", fmt("toutc", v("2024-01-01T10:00:00+02:00"), "yyyy-MM-dd HH:mm"));
      assertEquals("-1", fmt("datecompare", v("2024-01-01"), "2024-01-02"));
      assertEquals("1", fmt("datecompare", v("01/02/2024"), "31/01/2024", "dd/MM/yyyy"));
      assertEquals("-1", fmt("datecompare", v("01/02/2024"), "01/03/2024"));
      assertEquals("-1", fmt("datecompare", v("2024-01-01"), "2024-01-02", "yyyy-MM-dd HH:mm:ss.fff"));
   }

   /**
    * An array formatter sees every value of the attribute.
    */
   @Test
   void arrayFormattersSeeEveryValue() throws Exception {
      assertEquals("a|b|c", fmt("print", v("a", "b", "c"), "|"));
      assertEquals("-1.5", fmt("arraymin", v("3", "-1.5", "2")));
   }

   /**
    * A SQL-style formatter takes its arguments as parameters, found under its namespace; its plain
    * name may be another formatter's (STARTSWITH gives 1/0, startswith true/false).
    */
   @Test
   void sqlStyleFormattersAreFoundUnderTheirNamespace() throws Exception {
      assertEquals("1.0", fmt("SqlMath.COS", v(), "0"));
      assertEquals("65", fmt("SqlString.UNICODE", v(), "A"));
      assertEquals("0", fmt("SqlString.UNICODE", v(), ""));
      assertEquals("1;2", fmt("SqlString.XML_EXTRACT", v(), "<r><a>1</a><b/><a>2</a></r>", "/r/a", ";"));
      assertEquals("2024-01-02 03:04:05.006", fmt("SqlDate.DATETIMEFROMPARTS", v(), "2024", "1", "2", "3", "4", "5", "6"));
      assertEquals("1", fmt("SqlString.STARTSWITH", v(), "abc", "a"));
      assertEquals("true", fmt("startswith", v("abc"), "a"));
   }

   /**
    * A missing required parameter is an error named after the formatter, and so is an unknown
    * name.
    */
   @Test
   void errorsNameTheFormatter() {
      EvaluationException e = assertThrows(EvaluationException.class, () -> fmt("SqlMath.COS", v()));
      assertEquals("COS: You must set one parameter.", e.getCode() + ": " + e.getMessage());
      e = assertThrows(EvaluationException.class, () -> fmt("split", v("a"), ","));
      assertEquals("split: You must set two parameters.", e.getCode() + ": " + e.getMessage());
      assertThrows(EvaluationException.class, () -> fmt("COS", v(), "0"));
   }

   /**
    * Help texts come under any of the base's names (getInfo, getDocumentation, describe), and a
    * formatter's name in them is the one it is registered under, not its class name.
    */
   @Test
   void helpTextsNameTheRegisteredFormatter() {
      for (String name : new String[] {"ceiling", "datecompare", "indexof", "split", "startswith", "tobool", "urldecode",
            "toutc", "base64decode", "isalpha", "multiply", "nowhitespace", "replace", "print", "arraymin", "SqlMath.ATAN",
            "SqlMath.COS", "SqlString.LOWER", "SqlString.REPLACE", "SqlString.STARTSWITH", "SqlString.UNICODE",
            "SqlString.XML_EXTRACT", "SqlDate.DATETIMEFROMPARTS"}) {
         String title = FormatterRegistry.get(name).getDescription().replaceAll("(?s).*title\\s*=\\s*'([^']*)'.*", "$1");
         assertTrue(title.replace(" ", "").toLowerCase().contains(name.replaceFirst(".*\\.", "").toLowerCase() + "("), name + ": " + title);
      }
   }
}
