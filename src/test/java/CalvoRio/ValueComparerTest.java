/*
 * Pins down ValueComparer's three-valued results through one instance built from the default
 * LocaleFormatter with its flag set to false. The cmp helper forwards to compare, which returns
 * true, false or null, where null means the result is unknown. The tests cover mixed numeric
 * types, case handling of text, dates against text, IN lists that contain null, the null-aware IS
 * and DISTINCT FROM operators, and LIKE patterns.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cdata.sql.ComparisonType;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class ValueComparerTest {
   /**
    * With false, text compares ignoring case; one assertion below builds a comparer with true,
    * which makes text comparison case-sensitive.
    */
   private final ValueComparer comparer = new ValueComparer(LocaleFormatter.defaults.create(), false);

   private Object cmp(Object lhs, Object rhs, ComparisonType type) throws Exception {
      return comparer.compare(lhs, rhs, type);
   }

   @Test
   void comparesNumbersOfAnyTypeAndTextIgnoringCase() throws Exception {
      assertEquals(true, cmp(5, 5.0, ComparisonType.EQUAL));
      assertEquals(true, cmp(2L, new BigDecimal("2.00"), ComparisonType.EQUAL));
      // A number against numeric text compares as numbers, so 10 > 9 holds even though text order
      // would put "10" first.
      assertEquals(true, cmp(10, "9", ComparisonType.BIGGER));
      assertEquals(true, cmp("abc", "ABC", ComparisonType.EQUAL));
      assertEquals(false, new ValueComparer(LocaleFormatter.defaults.create(), true).compare("abc", "ABC", ComparisonType.EQUAL));
      // Ignoring case, b sorts after a.
      assertEquals(true, cmp("b", "A", ComparisonType.BIGGER));
      // A null in an ordinary comparison gives null rather than true.
      assertEquals(null, cmp(5, null, ComparisonType.NOT_EQUAL));
      // The text side is read as a date when the other side is a date.
      assertEquals(true, cmp(ExtendedDateTime.parse("2024-01-02"), "2024-01-01", ComparisonType.BIGGER));
      // Text that does not parse as a date yields false rather than an error.
      assertEquals(false, cmp("no date", ExtendedDateTime.parse("2024-01-02"), ComparisonType.EQUAL));
   }

   @Test
   void inIsUnknownWhenOnlyANullCouldMatch() throws Exception {
      // Nothing non-null matches 2, and the null member might, so the result is unknown; a real
      // match, as with 1, wins over the null.
      assertEquals(null, cmp(2, new Object[] {1, null}, ComparisonType.IN));
      assertEquals(true, cmp(1, new Object[] {null, 1}, ComparisonType.IN));
      // NOT IN with a null member and no match is also unknown.
      assertEquals(null, cmp(2, new Object[] {1, null}, ComparisonType.NOT_IN));
      assertEquals(true, cmp(2, new Object[] {1}, ComparisonType.NOT_IN));
   }

   @Test
   void isAndDistinctFromTreatNullAsAValue() throws Exception {
      assertEquals(true, cmp(null, null, ComparisonType.IS));
      assertEquals(true, cmp(1, null, ComparisonType.IS_NOT));
      // IS treats "1" and true as equal, so the text is coerced to a boolean.
      assertEquals(true, cmp("1", true, ComparisonType.IS));
      assertEquals(true, cmp(null, 1, ComparisonType.DISTINCT_FROM));
      assertEquals(false, cmp(null, null, ComparisonType.DISTINCT_FROM));
      assertEquals(true, cmp(null, null, ComparisonType.NOT_DISTINCT_FROM));
   }

   @Test
   void likeTakesWildcardsAndEscapes() throws Exception {
      assertEquals(true, cmp("xa", "x%", ComparisonType.LIKE));
      // The right operand is the pattern; with the operands swapped, "x%" is plain text and does
      // not match the pattern xa.
      assertEquals(false, cmp("x%", "xa", ComparisonType.LIKE));
      // In Java source a\\_ is the pattern a\_, an escaped underscore that matches a literal _,
      // and % then takes the rest; case is ignored, so A_b matches.
      assertEquals(true, cmp("A_b", "a\\_%", ComparisonType.LIKE));
      assertEquals(false, cmp("ab", "a\\_%", ComparisonType.LIKE));
      // An asterisk is not a wildcard in LIKE.
      assertEquals(false, cmp("ab", "a*", ComparisonType.LIKE));
      // CONTAINS is a substring test that ignores case.
      assertEquals(true, cmp("Hello", "ELL", ComparisonType.CONTAINS));
   }
}
