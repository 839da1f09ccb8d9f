package CalvoRio;

import java.math.BigDecimal;

/**
 * Decimal helpers of the numeric formatters: attribute values read as decimals, and results
 * written as plain text.
 */
public class DecimalUtil {

   /**
    * The decimal of the text (surrounding blanks ignored), or the default when it is null, empty
    * or not a number.
    */
   public static BigDecimal parse(String text, BigDecimal defaultValue) {
      return StringUtil2.toBigDecimal(text, defaultValue);
   }

   /**
    * Plain text without an exponent or trailing fraction zeros: 3.00 gives "3", 1E+2 gives "100".
    */
   public static String format(BigDecimal value) {
      BigDecimal stripped = value.stripTrailingZeros();
      return (stripped.scale() < 0 ? stripped.setScale(0) : stripped).toPlainString();
   }

   public static String toText(BigDecimal value) {
      return format(value);
   }
}
