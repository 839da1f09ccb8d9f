/*
 * Checks the engine's functions as ExecModel registers them on a connection. They are found by
 * name through the connection's resolver and evaluated with the given arguments. The registrations
 * sit on one static connection shared by every test, so a function registered in one test stays
 * for the rest. call looks up a name and evaluates it with an optional evaluation context, and
 * error returns the message of the EvaluationException a call throws. The tests cover arithmetic,
 * bitwise operations, EXPR, date and time building, strings, XML, AUTONUM and the registry's
 * rules.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import cdata.sql.FunctionEvaluationContext;
import cdata.sql.IFunctionResolver;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Hashtable;
import org.junit.jupiter.api.Test;

/**
 * The engine functions as ExecModel registers them on a connection, found by name through the
 * connection's resolver and evaluated with the engine's arguments.
 */
class EngineFunctionsTest {
   /**
    * CsvConnectionOptions with empty properties serves only as a holder for registered functions.
    */
   private static final ConnectionSettings CONNECTION = new CsvConnectionOptions(new Hashtable<Object, Object>(), null);

   static {
      // The list of ExecModel.registerFunctions.
      CONNECTION.registerFunction(new EngineFunction());
      CONNECTION.registerFunction(new QueryFunction());
      CONNECTION.registerFunction(new UpdateFunction());
      CONNECTION.registerFunction(new XmlFunction());
      CONNECTION.registerFunction(new TokenizeFunction());
      CONNECTION.registerFunction(new BitAndFunction());
      CONNECTION.registerFunction(new BitOrFunction());
      CONNECTION.registerFunction(new AddFunction());
      CONNECTION.registerFunction(new SubtractFunction());
      CONNECTION.registerFunction(new MultiplyFunction());
      CONNECTION.registerFunction(new DivideFunction());
      CONNECTION.registerFunction(new ConcatFunction());
      CONNECTION.registerFunction(new AutoNumFunction());
      CONNECTION.registerFunction(new DateFromPartsFunction());
      CONNECTION.registerFunction(new TimeFromPartsFunction());
      CONNECTION.registerFunction(new DatetimeFromPartsFunction());
      CONNECTION.registerFunction(new EngineExtensionFunction());
      CONNECTION.registerFunction(new EngineUtilityFunction());
   }

   private static Object call(FunctionEvaluationContext context, String name, Object... args) throws Exception {
      // The lookup passes 1 and null whatever the call; the name is matched without regard to
      // case, as the calls below show.
      return CONNECTION.getFunctionResolver(null).lookup(name, 1, null).evaluate(context, args);
   }

   private static Object call(String name, Object... args) throws Exception {
      return call(null, name, args);
   }

   private static String error(String name, Object... args) {
      return assertThrows(EvaluationException.class, () -> call(name, args)).getMessage();
   }

   @Test
   void arithmeticIsExactAndNullPropagates() throws Exception {
      // Text arguments are parsed as numbers: "1.5" + 2 gives exactly 3.5 as a BigDecimal.
      assertEquals(new BigDecimal("3.5"), call("add", "1.5", 2));
      assertEquals(new BigDecimal("-0.5"), call("SUBTRACT", 1.5, 2L));
      // Scale is kept: 1.5 × 2 gives 3.0, not 3.
      assertEquals(new BigDecimal("3.0"), call("Multiply", new BigDecimal("1.5"), 2));
      assertNull(call("ADD", null, 1));
      // Whole numbers divide to a whole result, 7 / 2 = 3; with the decimal 7.0 the result is 3.5.
      assertEquals(new BigDecimal("3"), call("DIVIDE", 7, 2));
      assertEquals(new BigDecimal("3.5"), call("DIVIDE", 7.0, 2));
      assertEquals(new BigDecimal("1"), call("MOD", 7, 2));
      assertEquals("Divide by zero error encountered.", error("DIVIDE", 1, 0));
      // A zero divisor fails even when written as 0.0.
      assertEquals("Divide by zero error encountered.", error("MOD", 1, 0.0));
      assertEquals("The value 'x' is not a number.", error("ADD", "x", 1));
      // ADD takes two arguments; one is reported as a wrong count.
      assertTrue(error("ADD", 1).startsWith("Wrong number of arguments"));
   }

   @Test
   void bitwiseWorksOnWholeNumbers() throws Exception {
      // 12 (1100) AND 10 (1010) is 8 (1000); the text "10" is read as a number, and the result is
      // a Long.
      assertEquals(8L, call("BITAND", 12, "10"));
      // 12 (1100) OR 10 (1010) is 14 (1110).
      assertEquals(14L, call("BITOR", 12, 10));
   }

   @Test
   void exprAppliesTheOperatorOfAnOperation() throws Exception {
      assertEquals(new BigDecimal("5"), call("EXPR", "+", 2, 3));
      // With a text operand, + concatenates instead of adding.
      assertEquals("a1", call("EXPR", "+", "a", 1));
      // Concatenation with || gives NULL when one side is NULL.
      assertNull(call("EXPR", "||", "a", null));
      // 7 (0111) & 14 (1110) gives 6 (0110).
      assertEquals(6L, call("EXPR", "&", 7, 14));
      // With only one argument, EXPR returns that value unchanged.
      assertEquals("v", call("EXPR", "v"));
      assertEquals("The operator '^' is not supported.", error("EXPR", "^", 1, 2));
      assertEquals(new BigDecimal("-2.5"), call("NEGATE", "2.5"));
   }

   @Test
   void fromPartsBuildDatesTimesAndTimestamps() throws Exception {
      // 2024 is a leap year, so 29 February is a valid date.
      assertEquals(Date.valueOf("2024-02-29"), call("DATEFROMPARTS", 2024, 2, 29));
      // Seven parts are year, month, day, hour, minute, second and milliseconds; the text "2" and
      // the second 5.0 are read as whole numbers.
      assertEquals(Timestamp.valueOf("2024-01-02 03:04:05.006"), call("DATETIMEFROMPARTS", 2024, 1, "2", 3, 4, 5.0, 6));
      Time time = (Time) call("TIMEFROMPARTS", 13, 14, 15, 250);
      assertEquals("13:14:15", time.toString());
      // The last part, 250, is kept as the milliseconds of the time.
      assertEquals(250, time.getTime() % 1000);
      // One NULL part makes the whole result NULL.
      assertNull(call("DATEFROMPARTS", 2024, null, 1));
      assertEquals("Cannot construct data type date, some of the arguments have values which are not valid.",
         error("DATEFROMPARTS", 2023, 2, 29));
      // A month of 1.5 is not a whole number and is rejected.
      assertEquals("Month is not a valid value.", error("DATETIMEFROMPARTS", 2024, 1.5, 1, 0, 0, 0, 0));
   }

   @Test
   void concatConvertsNullToEmptyText() throws Exception {
      // NULL becomes empty text and 1 becomes "1", giving "a1b".
      assertEquals("a1b", call("concat", "a", null, 1, "b"));
   }

   @Test
   void tokenizeCountsFromEitherEnd() throws Exception {
      // The position counts from 1, so 2 picks the second token.
      assertEquals("b", call("TOKENIZE", "a,b,c", ",", 2));
      // Negative positions count from the end, so -1 is the last token.
      assertEquals("c", call("TOKENIZE", "a,b,c", ",", -1));
      // With an empty delimiter and no position, the first token of "a b" comes back.
      assertEquals("a", call("TOKENIZE", "a b", ""));
      // A position past the last token gives NULL.
      assertNull(call("TOKENIZE", "a,b,c", ",", 4));
   }

   @Test
   void substringAndInsertAgreeWithTheRewrittenForm() throws Exception {
      // Positions count from 1: three characters from position 2 of "abcdef" give "bcd".
      assertEquals("bcd", call("SUBSTRING", "abcdef", 2, 3));
      // Starting at 0 with length 2 covers positions 0 and 1, so only "a" comes back.
      assertEquals("a", call("SUBSTRING", "abc", 0, 2));
      // Without a length, the rest of the string from position 5 comes back.
      assertEquals("ef", call("SUBSTRING", "abcdef", 5));
      // Three characters from position 2 ("bcd") are replaced with "XY".
      assertEquals("aXYef", call("INSERT", "abcdef", 2, 3, "XY"));
      assertEquals("Invalid length parameter passed to the substring function.", error("SUBSTRING", "abc", 1, -1));
   }

   @Test
   void xmlExtractJoinsTheSelectedTexts() throws Exception {
      // The texts of every node the path selects are joined with a comma by default.
      assertEquals("1,2", call("XML_EXTRACT", "<r><a>1</a><a>2</a></r>", "/r/a"));
      assertEquals("1|2", call("XML_EXTRACT", "<r><a>1</a><a>2</a></r>", "/r/a", "|"));
      // The input "<r>" is not complete XML, and the error names the XPath that was given.
      assertTrue(error("XML_EXTRACT", "<r>", "/r").startsWith("The XML or the XPath '/r' is not valid"));
   }

   @Test
   void autoNumCountsPerEvaluation() throws Exception {
      FunctionEvaluationContext first = new TestContext();
      FunctionEvaluationContext second = new TestContext();
      // The first call in an evaluation context starts at the given seed, and each later call in
      // that context adds 1.
      assertEquals(10L, call(first, "AUTONUM", 10));
      assertEquals(11L, call(first, "AUTONUM", 10));
      // A new context keeps its own count, which starts at 1 when no seed is given.
      assertEquals(1L, call(second, "AUTONUM"));
   }

   @Test
   void registryFindsNamesInAnyCaseAndRejectsADuplicateRegistration() throws Exception {
      IFunctionResolver resolver = CONNECTION.getFunctionResolver(null);
      // An unknown name gives NULL instead of an error.
      assertNull(resolver.lookup("NOSUCH", 0, null));
      // Registering again on the connection replaces, as a second engine on it does.
      CONNECTION.registerFunction(new AddFunction());
      // Registering through the resolver refuses a name that is already taken, unlike
      // registerFunction on the connection.
      Exception e = assertThrows(Exception.class, () -> resolver.register(new BitOrFunction()));
      assertEquals("The function 'BITOR' already exists.", e.getMessage());
   }

   /**
    * A minimal context: case-insensitive, with no properties. It exists so AUTONUM has separate
    * contexts to count against.
    */
   private static class TestContext implements FunctionEvaluationContext {
      @Override
      public boolean isCaseSensitive() {
         return false;
      }

      @Override
      public Object getProperty(String name) {
         return null;
      }
   }
}
