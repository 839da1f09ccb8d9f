/*
 * Checks the builtin SQL functions as found by a connection's function resolver and evaluated with
 * a context that supplies case sensitivity and connection properties. The functions cover strings,
 * CASE, casts, aggregates, regular expressions, formatting, math, JSON and dates, plus relative
 * date ranges under a fixed clock. The tests also cover how the resolver picks builtins,
 * server-side functions or an extension resolver. Every test shares one connection, and one test
 * registers a function on it, so that registration persists.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import cdata.sql.DbOptions;
import cdata.sql.FunctionEvaluationContext;
import cdata.sql.IFunction;
import cdata.sql.IFunctionResolver;
import cdata.sql.SqlBuilder;
import cdata.sql.SqlGeneralColumn;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneId;
import java.util.Hashtable;
import org.junit.jupiter.api.Test;

/**
 * The builtin SQL functions as the connection's resolver finds them, evaluated the way the engine
 * calls them.
 */
class SqlFunctionsTest {
   private static final ConnectionSettings CONNECTION = new CsvConnectionOptions(new Hashtable<Object, Object>(), null);

   /**
    * caseSensitive is what the function sees through the context, and properties come from the
    * shared connection.
    */
   private static Object call(boolean caseSensitive, String name, Object... args) throws Exception {
      FunctionEvaluationContext context = new FunctionEvaluationContext() {
         public boolean isCaseSensitive() {
            return caseSensitive;
         }

         public Object getProperty(String property) {
            return CONNECTION.getFunctionProperty(property);
         }
      };
      // Looks the name up with no resolve option, which yields the builtin, then evaluates it with
      // the arguments as given.
      return CONNECTION.getFunctionResolver(null).lookup(name, 1, null).evaluate(context, args);
   }

   private static Object call(String name, Object... args) throws Exception {
      return call(false, name, args);
   }

   /**
    * Runs the call and returns the message of the EvaluationException it must throw.
    */
   private static String error(String name, Object... args) {
      return assertThrows(EvaluationException.class, () -> call(name, args)).getMessage();
   }

   @Test
   void stringFunctions() throws Exception {
      assertEquals("abc", call("left", "abcdef", 3));
      // A count past the end returns the whole string.
      assertEquals("ab", call("LEFT", "ab", 5));
      assertEquals("The count value requires a positive number.", error("LEFT", "ab", -1));
      assertEquals(3, call("POSITION", "C", "abc"));
      // POSITION is one-based and ignores case unless the context is case-sensitive, where no
      // match gives 0.
      assertEquals(0, call(true, "POSITION", "C", "abc"));
      // INDEXOF searches from the given index and returns -1 when nothing is found from there on.
      assertEquals(-1, call("INDEXOF", "abc", "c", 3));
      // The result indexes the original string: the comma after a is at 3.
      assertEquals(3, call("INDEXOF", "\u0130,a,", ",", 2));
      assertEquals("ababab", call("REPLICATE", "ab", 3));
      // REPLICATE refuses a count above its limit, which 2001 exceeds.
      assertTrue(error("REPLICATE", "ab", 2001).startsWith("The count (2001) is greater"));
      assertEquals("x", call("REPLACE", "abc", "", "x"));
      assertArrayEquals(new byte[] { (byte) 0xC3, (byte) 0xA9 }, (byte[]) call("TEXT_ENCODE", "\u00e9", "UTF-8"));
      assertEquals("TEXT_ENCODE requires a String as the first input.", assertThrows(Exception.class, () -> call("TEXT_ENCODE", 5, "UTF-8")).getMessage());
      // ISALPHABETIC returns 0, not false, for a string containing a digit.
      assertEquals(0, call("ISALPHABETIC", "ab1"));
   }

   @Test
   void caseCastIsNullAndAggregates() throws Exception {
      // NO_OPERAND selects the searched form: conditions and results alternate and the first true
      // condition wins.
      assertEquals("b", call("CASE", CaseFunction.NO_OPERAND, false, "a", true, "b"));
      // The simple form compares the operand with each value ignoring case, so x matches X; when
      // case-sensitive nothing matches and the trailing else value 3 is returned.
      assertEquals(1, call("CASE", "x", "X", 1, "y", 2, 3));
      assertEquals(3, call(true, "CASE", "x", "X", 1, "y", 2, 3));
      // No true condition and no else value gives null.
      assertNull(call("CASE", CaseFunction.NO_OPERAND, false, 1));
      assertEquals(12, call("CAST", "12", "integer"));
      assertEquals("7", call("CAST", 7, "varchar(10)"));
      assertEquals(5, call("ISNULL", null, 5));
      Object[] group = { 2, null, "1.5", 4 };
      // Aggregates take the whole group as the argument array, and COUNT skips the null, giving 3.
      assertEquals(3, DefaultFunctionResolver.builtinByName("COUNT").evaluate(null, group));
      // SUM converts the string and returns a BigDecimal: 2 + 1.5 + 4 = 7.5.
      assertEquals(new java.math.BigDecimal("7.5"), DefaultFunctionResolver.builtinByName("SUM").evaluate(null, group));
      // AVG divides by the 3 non-null values: 7.5 / 3 = 2.5.
      assertEquals(new java.math.BigDecimal("2.5"), DefaultFunctionResolver.builtinByName("AVG").evaluate(null, group));
      // MIN compares numerically but returns the original string value.
      assertEquals("1.5", DefaultFunctionResolver.builtinByName("MIN").evaluate(null, group));
      assertEquals(4, DefaultFunctionResolver.builtinByName("MAX").evaluate(null, group));
      // A group of only nulls sums to null, not zero.
      assertNull(DefaultFunctionResolver.builtinByName("SUM").evaluate(null, new Object[] { null }));
   }

   @Test
   void regexpReplaceTakesOccurrencePositionGroupsAndFlags() throws Exception {
      // The arguments after the replacement are start position and occurrence, so only the second
      // X is replaced.
      assertEquals("aXb-c", call("REGEXP_REPLACE", "aXbXc", "X", "-", 1, 2));
      // Position is one-based, so 3 starts the search at x.
      assertEquals("ab-c", call("REGEXP_REPLACE", "abxc", "(x)", "-", 3));
      // The i flag lets b match B, and \1 inserts the captured group; the result is lowercased
      // before comparing.
      assertEquals("[b]", call("REGEXP_REPLACE", "B", "(b)", "[\\1]", null, null, "i").toString().toLowerCase());
      // A lone backslash in the replacement is inserted literally.
      assertEquals("C:\\dir\\", call("REGEXP_REPLACE", "C:/dir/", "/", "\\"));
      // Position 5 lies past the end of the three-character input.
      assertEquals("Position is out of range for the expression.", error("REGEXP_REPLACE", "abc", "a", "", 5));
      assertTrue(error("REGEXP_REPLACE", "abc", "a", "", 1, 0, "q").startsWith("Invalid match type character: 'q'"));
   }

   @Test
   void numberFormatsAndMath() throws Exception {
      // The mantissa is rounded to the pattern's two decimals and the exponent is signed and two
      // digits wide: 12345 gives 1.23 times ten to the 4.
      assertEquals("1.23E+04", call("FORMAT", 12345, "0.00E+00"));
      // A lower-case e in the pattern is kept in the output.
      assertEquals("1.23e-03", call("FORMAT", 0.00123, "0.00e+00"));
      assertEquals("2024/03/01 10:11", call("FORMAT", "2024-03-01 10:11:12", "yyyy/MM/dd HH:mm"));
      // ATN2(1, 1) is the angle of the point (1, 1), pi / 4.
      assertEquals(Math.PI / 4, (Double) call("ATN2", 1, 1), 1e-12);
      assertNull(call("ATN2", null, 1));
      assertEquals(180.0, (Double) call("DEGREES", Math.PI), 1e-9);
      assertEquals(Math.exp(0.1), (Double) call("EXP", 0.1), 1e-15);
      // A numeric string is converted before computing.
      assertEquals(Math.exp(0.1), (Double) call("EXP", "0.1"), 1e-15);
   }

   @Test
   void jsonEscapeAndSum() throws Exception {
      assertEquals("a\\\"b", call("JSON_ESCAPE", "a\"b"));
      assertEquals("The parameter is not a valid value.", error("JSON_ESCAPE", 5));
      String json = "{\"items\":[{\"p\":1},{\"p\":2.5},{\"p\":null},{\"p\":4}]}";
      // [x] takes every element, and the null p is skipped: 1 + 2.5 + 4 = 7.5.
      assertEquals(7.5, call("JSON_SUM", json, "items[x].p"));
      // A range index is zero-based and inclusive: elements 1 to 3 give 2.5 + null + 4 = 6.5.
      assertEquals(6.5, call("JSON_SUM", json, "$items[1..3].p"));
      assertEquals(2.5, call("JSON_SUM", json, "items[1].p"));
      // In the slash form the index is one-based, so items[1] is the first element, with p = 1.
      assertEquals(1.0, call("JSON_SUM", json, "/items[1]/p"));
      assertEquals(7.5, call("JSON_SUM", json, "/items[x]/p"));
      // A path ending at an array sums its elements: 1 + 2 = 3.
      assertEquals(3.0, call("JSON_SUM", "{\"a\":[1,2]}", "a"));
      // A path that reaches only null, or nothing at all, gives null rather than 0.
      assertNull(call("JSON_SUM", json, "items[2].p"));
      assertNull(call("JSON_SUM", json, "nothing"));
      assertEquals("The value x is not a numeric.", error("JSON_SUM", "{\"a\":\"x\"}", "a"));
      assertTrue(error("JSON_SUM", "{\"a\":", "a").startsWith("Unexpected end"));
   }

   @Test
   void dateFunctions() throws Exception {
      // Day of year counts from 1 and includes the leap day: 31 + 29 + 1 = 61.
      assertEquals(61, call("DAYOFYEAR", "2024-03-01"));
      String ts = "2024-08-17 10:11:12";
      // Q truncates to the first day of the quarter, here the one starting in July.
      assertEquals("2024-07-01 00:00:00", format(call("DATE_TRUNC", ts, "Q")));
      assertEquals("2024-08-01 00:00:00", format(call("DATE_TRUNC", ts, "MONTH")));
      // HH truncates to the hour, and with no unit the value truncates to the day.
      assertEquals("2024-08-17 10:00:00", format(call("DATE_TRUNC", ts, "HH")));
      assertEquals("2024-08-17 00:00:00", format(call("DATE_TRUNC", ts)));
      // CC truncates to the first day of the century, which starts in a year ending in 01, so 2000
      // goes back to 1901.
      assertEquals("1901-01-01 00:00:00", format(call("DATE_TRUNC", "2000-06-15 10:11:12", "CC")));
      // WW lands on the 12th, a Monday, from Sunday the 18th; W lands on the 15th, which shares
      // its weekday with the month's first day.
      assertEquals("2024-08-12 00:00:00", format(call("DATE_TRUNC", "2024-08-18 10:11:12", "WW")));
      assertEquals("2024-08-15 00:00:00", format(call("DATE_TRUNC", "2024-08-19 10:11:12", "W")));
      assertEquals("2024-08-01 00:00:00", format(call("DATE_TRUNC", ts, "month")));
      // A null unit gives null, while an unknown unit is an error.
      assertNull(call("DATE_TRUNC", ts, null));
      assertEquals("Invalid date-part string.", error("DATE_TRUNC", ts, "fortnight"));
      // LDQUARTER gives the last day of the date's quarter, and a count moves that many quarters
      // ahead: the second quarter plus 3 is the first of the next year.
      assertEquals("2024-06-30 00:00:00", format(call("LDQUARTER", "2024-05-10")));
      assertEquals("2025-03-31 00:00:00", format(call("LDQUARTER", "2024-05-10", 3)));
      // TIMEDIFF subtracts the second value from the first and signs the result.
      assertEquals("+01:02:05", call("TIMEDIFF", "2024-01-01 01:02:05", "2024-01-01 00:00:00"));
      assertEquals("-00:00:10", call("TIMEDIFF", "2024-01-01 00:00:00", "2024-01-01 00:00:10"));
      // Hours are not wrapped at 24, so 30 days give 720 hours.
      assertEquals("+720:00:05", call("TIMEDIFF", "2024-01-31 00:00:05", "2024-01-01 00:00:00"));
      // The +02:00 offset is removed, moving 10:00 back to 08:00 UTC, and text that does not parse
      // gives null.
      assertEquals("2024-01-01 08:00:00", format(call("GETUTCDATE", "2024-01-01T10:00:00+02:00")));
      assertNull(call("GETUTCDATE", "no date"));
      TransferOptions options = new TransferOptions();
      // Without a time format the time is written with milliseconds, and timeFormat replaces that
      // pattern.
      assertEquals("13:14:15.000", new TimeValueCast().convert(java.sql.Time.valueOf("13:14:15"), options));
      options.timeFormat = "HH:mm";
      assertEquals("13:14", new TimeValueCast().convert(java.sql.Time.valueOf("13:14:15"), options));
   }

   @Test
   void relativeDatesFollowTheClock() throws Exception {
      // The fixed clock makes the current-date functions predictable; finally restores the system
      // clock so later tests are not affected.
      DateTimeValue.setClock(Clock.fixed(Instant.parse("2024-05-10T12:00:00Z"), ZoneId.systemDefault()));
      try {
         assertEquals("2024-05-10 12:00:00", format(call("GETUTCDATE")));
         // Each macro becomes a half-open range on column d, with the start included and the end
         // excluded.
         assertEquals(range("2024-07-01", "2024-10-01"), range("next_quarter"));
         // NEXT_N_YEARS:2 covers the two whole years after the current one.
         assertEquals(range("2025-01-01", "2027-01-01"), range("NEXT_N_YEARS:2"));
         assertEquals(range("2024-05-10", "2024-08-08"), range("NEXT_90_DAYS"));
         // A macro that is not recognized gives null rather than an error.
         assertNull(RelativeDateFunction.create("LAST_WEEK", CONNECTION));
      } finally {
         DateTimeValue.setClock(Clock.systemDefaultZone());
      }
   }

   private static String range(String macro) throws Exception {
      return SqlBuilder.createBuilder().buildExpr(RelativeDateFunction.create(macro, CONNECTION).toCondition(new SqlGeneralColumn("d")));
   }

   private static String range(String start, String end) {
      return "[d] >= TIMESTAMP '" + start + " 00:00:00' AND [d] < TIMESTAMP '" + end + " 00:00:00'";
   }

   private static String format(Object date) {
      return ((DateTimeValue) date).format("yyyy-MM-dd HH:mm:ss");
   }

   @Test
   void resolverRegistersFindsAndChecks() throws Exception {
      // This registration stays on the shared connection for the rest of the class.
      CONNECTION.registerFunction(new BitAndFunction());
      IFunctionResolver resolver = CONNECTION.getFunctionResolver(null);
      assertTrue(resolver.lookup("bitand", 1, null) instanceof BitAndFunction);
      // Registering a name that already exists, here the builtin LEFT, throws.
      Exception twice = assertThrows(Exception.class, () -> resolver.register(new LeftFunction()));
      assertEquals("The function 'LEFT' already exists.", twice.getMessage());
      assertTrue(error("LEFT", "a").startsWith("Wrong number of arguments for the function 'LEFT'"));

      ConnectionSettings server = new CsvConnectionOptions(new Hashtable<Object, Object>(), null);
      // A name listed as server-side resolves to a generic function flagged to run on the server.
      server.getDbOptions().config(DbOptions.ServerSideFunctions, new String[] { "MYFN" });
      IFunction myfn = server.getFunctionResolver(null).lookup("myfn", 2, null);
      assertTrue(myfn instanceof GenericFunction && myfn.isServerSideFunction());
      assertNull(server.getFunctionResolver(null).lookup("myfn", 1, null));
   }

   @Test
   void resolveOptionsDecideBetweenBuiltinsAndServerFunctions() throws Exception {
      ConnectionSettings server = new CsvConnectionOptions(new Hashtable<Object, Object>(), null);
      // LEFT is both a builtin and listed as server-side, so the resolve option decides which is
      // returned.
      server.getDbOptions().config(DbOptions.ServerSideFunctions, new String[] { "LEFT" });
      IFunctionResolver resolver = server.getFunctionResolver(null);
      assertTrue(resolver.lookup("LEFT", 0, null) instanceof LeftFunction);
      assertTrue(resolver.lookup("LEFT", 0, "Disable") instanceof LeftFunction);
      // FullFunction prefers the server function, and also returns a generic one for UPPER, which
      // is not listed.
      assertTrue(resolver.lookup("LEFT", 0, "FullFunction") instanceof GenericFunction);
      assertTrue(resolver.lookup("UPPER", 2, "FullFunction") instanceof GenericFunction);
      // UnregisteredFunction finds no DAYOFYEAR, while FullFunction returns a function that
      // reports a return data type.
      assertNull(resolver.lookup("DAYOFYEAR", 2, "UnregisteredFunction"));
      assertEquals(4, resolver.lookup("DAYOFYEAR", 2, "FullFunction").getReturnDataType(null));
      assertNull(resolver.lookup("UPPER", 2, null));

      // A resolver the provider supplies is asked first.
      ConnectionSettings provider = new CsvConnectionOptions(new Hashtable<Object, Object>(), null);
      provider.registerFunction(new BitOrFunction());
      // The extension resolver, taken from another connection with BITOR registered, is consulted
      // before the builtins.
      server.getDbOptions().config(DbOptions.FunctionResolverExtension, provider.getFunctionResolver(null));
      assertTrue(server.getFunctionResolver(null).lookup("BITOR", 1, null) instanceof BitOrFunction);
   }
}
