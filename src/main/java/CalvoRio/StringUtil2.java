package CalvoRio;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;

/**
 * Static string, byte, number and file helpers. StringUtil, StringUtils and TextUtil
 * are the same helper under other names and inherit every member from here. Where two names do
 * the same thing, one calls the other.
 */
public class StringUtil2 {
   public static final String lineSeparator = "\r\n";
   public static final String NEWLINE = lineSeparator;

   // ---- emptiness and defaults ----

   public static boolean isNullOrEmpty(String s) {
      return s == null || s.length() == 0;
   }

   public static boolean isEmpty(String s) {
      return isNullOrEmpty(s);
   }

   public static boolean isBlank(String s) {
      return s == null || s.trim().length() == 0;
   }

   /** Returns the value unless it is null or empty, else the default. */
   public static String defaultIfEmpty(String value, String defaultValue) {
      return isNullOrEmpty(value) ? defaultValue : value;
   }

   public static String valueOrDefault(String value, String defaultValue) {
      return defaultIfEmpty(value, defaultValue);
   }

   public static String orDefault(String value, String defaultValue) {
      return defaultIfEmpty(value, defaultValue);
   }

   public static String coalesce(String first, String second) {
      return defaultIfEmpty(first, second);
   }

   // ---- comparison (null-safe: two nulls are equal) ----

   public static boolean areEqual(String a, String b, boolean ignoreCase) {
      if (a == null || b == null) {
         return a == b;
      }
      return ignoreCase ? a.equalsIgnoreCase(b) : a.equals(b);
   }

   public static boolean areEqual(String a, String b) {
      return areEqual(a, b, false);
   }

   public static boolean equalsCaseSensitive(String a, String b) {
      return areEqual(a, b, false);
   }

   public static boolean equals(String a, String b) {
      return areEqual(a, b, false);
   }

   public static boolean isEqual(String a, String b) {
      return areEqual(a, b, false);
   }

   public static boolean statusIs(String expected, String actual) {
      return areEqual(expected, actual, false);
   }

   public static boolean equalsIgnoreCase(String a, String b) {
      return areEqual(a, b, true);
   }

   public static boolean textEquals(String a, String b) {
      return equalsIgnoreCase(a, b);
   }

   public static boolean sameName(String a, String b) {
      return equalsIgnoreCase(a, b);
   }

   public static boolean isSameName(String a, String b) {
      return equalsIgnoreCase(a, b);
   }

   public static boolean namesMatch(String a, String b) {
      return equalsIgnoreCase(a, b);
   }

   public static boolean nameEquals(String a, String b) {
      return equalsIgnoreCase(a, b);
   }

   public static boolean equalsKeyword(String a, String b) {
      return equalsIgnoreCase(a, b);
   }

   /** Null sorts before any other text; the context table is not consulted. */
   public static int compare(String a, String b, Hashtable context) {
      if (a == null || b == null) {
         return a == null ? (b == null ? 0 : -1) : 1;
      }
      return a.compareTo(b);
   }

   public static boolean startsWith(String s, String prefix, boolean ignoreCase) {
      return s != null && prefix != null && s.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
   }

   public static boolean startsWithIgnoreCase(String s, String prefix) {
      return startsWith(s, prefix, true);
   }

   public static boolean endsWith(String s, String suffix, boolean ignoreCase) {
      return s != null && suffix != null && s.length() >= suffix.length()
            && s.regionMatches(ignoreCase, s.length() - suffix.length(), suffix, 0, suffix.length());
   }

   public static boolean contains(String s, String part, boolean ignoreCase) {
      if (s == null || part == null) {
         return false;
      }
      return ignoreCase ? toLower(s).contains(toLower(part)) : s.contains(part);
   }

   public static boolean regionMatches(String s, int offset, String other, int otherOffset, int length) {
      return s != null && other != null && s.regionMatches(offset, other, otherOffset, length);
   }

   /** True when the rest of s from offset equals the rest of other from otherOffset. */
   public static boolean regionMatches(String s, int offset, String other, int otherOffset) {
      return s != null && other != null && s.length() - offset == other.length() - otherOffset
            && regionMatches(s, offset, other, otherOffset, s.length() - offset);
   }

   // ---- wildcard and LIKE patterns ----

   /**
    * Matches value against a pattern where '*' stands for any run of characters and '?' for one;
    * a backslash makes the next pattern character literal.
    */
   public static boolean matches(String value, String pattern, boolean ignoreCase) {
      if (value == null || pattern == null) {
         return false;
      }
      if (ignoreCase) {
         value = toLower(value);
         pattern = toLower(pattern);
      }
      int v = 0, p = 0, starP = -1, starV = 0;
      while (v < value.length()) {
         if (p < pattern.length() && pattern.charAt(p) == '*') {
            starP = p++;
            starV = v;
         } else if (p + 1 < pattern.length() && pattern.charAt(p) == '\\' && pattern.charAt(p + 1) == value.charAt(v)) {
            v++;
            p += 2;
         } else if (p < pattern.length() && pattern.charAt(p) != '\\'
               && (pattern.charAt(p) == '?' || pattern.charAt(p) == value.charAt(v))) {
            v++;
            p++;
         } else if (starP >= 0) {
            // let the last '*' take one more character and retry
            p = starP + 1;
            v = ++starV;
         } else {
            return false;
         }
      }
      while (p < pattern.length() && pattern.charAt(p) == '*') {
         p++;
      }
      return p == pattern.length();
   }

   public static boolean matches(String value, String pattern) {
      return matches(value, pattern, false);
   }

   public static boolean matchesIgnoreCase(String value, String pattern) {
      return matches(value, pattern, true);
   }

   /**
    * Turns a SQL LIKE pattern into the wildcard form of matches: % becomes *, _ becomes ?. A
    * backslash escapes the next character (\\_ is a literal _), and a literal * or ? is escaped.
    */
   public static String toLikePattern(String likePattern) {
      if (likePattern == null) {
         return null;
      }
      StringBuilder pattern = new StringBuilder();
      for (int i = 0; i < likePattern.length(); i++) {
         char c = likePattern.charAt(i);
         if (c == '\\' && i + 1 < likePattern.length()) {
            pattern.append('\\').append(likePattern.charAt(++i));
         } else if (c == '%' || c == '_') {
            pattern.append(c == '%' ? '*' : '?');
         } else {
            pattern.append(c == '*' || c == '?' || c == '\\' ? "\\" + c : String.valueOf(c));
         }
      }
      return pattern.toString();
   }

   /** SQL LIKE, ignoring case; the pattern comes first. */
   public static boolean like(String likePattern, String value) {
      return matches(value, toLikePattern(likePattern), true);
   }

   /**
    * True when the text holds an unescaped metadata wildcard (% or _). A backslash escapes the
    * next character. When literal is given, it receives the text with the escapes removed.
    */
   public static boolean isPattern(String text, StringBuilder literal) {
      boolean pattern = false;
      for (int i = 0; text != null && i < text.length(); i++) {
         char c = text.charAt(i);
         if (c == '\\' && i + 1 < text.length()) {
            c = text.charAt(++i);
         } else if (c == '%' || c == '_') {
            pattern = true;
         }
         if (literal != null) {
            literal.append(c);
         }
      }
      return pattern;
   }

   // ---- case ----

   public static String toLower(String s) {
      return s == null ? null : s.toLowerCase(Locale.ROOT);
   }

   public static String foldCase(String s) {
      return toLower(s);
   }

   public static String normalizeCase(String s) {
      return toLower(s);
   }

   public static String toLookupKey(String s) {
      return toLower(s);
   }

   public static String toSortKey(String s) {
      return toLower(s);
   }

   public static String normalizeName(String s) {
      return toLower(s);
   }

   public static String toUpperInvariant(String s) {
      return s == null ? null : s.toUpperCase(Locale.ROOT);
   }

   /** Unicode canonical composition (NFC); null stays null. */
   public static String normalize(String s) {
      return s == null ? null : Normalizer.normalize(s, Normalizer.Form.NFC);
   }

   // ---- trimming, replacing, joining, splitting ----

   public static String trim(String s) {
      return s == null ? null : s.trim();
   }

   public static String trimChar(String s, char c) {
      return strip(s, c, true);
   }

   public static String trimStart(String s, char c) {
      return strip(s, c, false);
   }

   private static String strip(String s, char c, boolean atEnd) {
      if (s == null) {
         return null;
      }
      int start = 0, end = s.length();
      while (start < end && s.charAt(start) == c) {
         start++;
      }
      while (atEnd && end > start && s.charAt(end - 1) == c) {
         end--;
      }
      return s.substring(start, end);
   }

   /** Replaces every occurrence of find, taken literally. A null replacement removes it. */
   public static String replace(String s, String find, String replacement) {
      if (s == null || isNullOrEmpty(find)) {
         return s;
      }
      return s.replace(find, replacement == null ? "" : replacement);
   }

   /** Joins the items; a null item becomes nullText, or is left out when nullText is null. */
   public static String join(String separator, String[] items, String nullText) {
      if (items == null) {
         return null;
      }
      StringBuilder sb = new StringBuilder();
      boolean first = true;
      for (String item : items) {
         if (item == null && nullText == null) {
            continue;
         }
         if (!first) {
            sb.append(separator);
         }
         first = false;
         sb.append(item == null ? nullText : item);
      }
      return sb.toString();
   }

   public static String join(String separator, String[] items, boolean skipNulls) {
      return join(separator, items, skipNulls ? null : "");
   }

   public static String join(String separator, String[] items) {
      return join(separator, items, "");
   }

   /**
    * Splits on every occurrence of the separator, taken literally. Each part is trimmed when trim
    * is set, and empty parts are left out when dropEmpty is set. Null text gives null.
    */
   public static String[] split(String text, boolean trim, String separator, boolean dropEmpty) {
      if (text == null) {
         return null;
      }
      ArrayList<String> parts = new ArrayList<String>();
      int start = 0;
      while (true) {
         int end = separator.length() == 0 ? -1 : text.indexOf(separator, start);
         String part = text.substring(start, end < 0 ? text.length() : end);
         if (trim) {
            part = part.trim();
         }
         if (!dropEmpty || part.length() > 0) {
            parts.add(part);
         }
         if (end < 0) {
            return parts.toArray(new String[0]);
         }
         start = end + separator.length();
      }
   }

   public static String[] split(String text, boolean trim, String separator) {
      return split(text, trim, separator, false);
   }

   public static String[] split(String text, String separator, boolean trim) {
      return split(text, trim, separator, false);
   }

   public static String[] split(String text, boolean trim, char separator) {
      return split(text, trim, String.valueOf(separator), false);
   }

   public static String[] split(String text, String separator) {
      return split(text, false, separator, false);
   }

   public static String[] split(String text, char separator) {
      return split(text, false, String.valueOf(separator), false);
   }

   public static String[] splitByChar(String text, char separator) {
      return split(text, separator);
   }

   public static String[] splitByString(String text, String separator) {
      return split(text, separator);
   }

   public static String[] splitText(String text, boolean trim, String separator) {
      return split(text, trim, separator, false);
   }

   // ---- arrays and maps ----

   private static int find(String[] items, String value, boolean ignoreCase) {
      for (int i = 0; items != null && i < items.length; i++) {
         if (areEqual(items[i], value, ignoreCase)) {
            return i;
         }
      }
      return -1;
   }

   /** Position of the value in the array, ignoring case; -1 when absent or the array is null. */
   public static int indexOf(String[] items, String value) {
      return find(items, value, true);
   }

   public static boolean containsIgnoreCase(String[] items, String value) {
      return indexOf(items, value) > -1;
   }

   public static boolean contains(String[] items, String value) {
      return find(items, value, false) > -1;
   }

   public static boolean arrayContains(String[] items, String value) {
      return contains(items, value);
   }

   /** The values as keys of a map that ignores case; null gives null. */
   public static Map<String, String> asMap(String[] values) {
      if (values == null) {
         return null;
      }
      Map<String, String> map = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
      for (String value : values) {
         if (value != null) {
            map.put(value, value);
         }
      }
      return map;
   }

   public static ArrayList<String> toList(String[] items) {
      return items == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(items));
   }

   public static Enumeration keys(Map map) {
      return keysOf(map);
   }

   /** The keys of a string-keyed table, for a for-each loop (callers pass it raw). */
   @SuppressWarnings("unchecked")
   public static Set<String> keys(Hashtable table) {
      return table.keySet();
   }

   public static <K> Enumeration<K> keysOf(Map<K, ?> map) {
      return Collections.enumeration(map.keySet());
   }

   public static <K> Enumeration<K> enumerateKeys(Map<K, ?> map) {
      return keysOf(map);
   }

   // ---- numbers and booleans ----

   private static <T> T parse(String s, Function<String, T> parser, T defaultValue) {
      try {
         return parser.apply(s.trim());
      } catch (Exception e) {
         return defaultValue;
      }
   }

   /** "true", "yes" and "1" give true, "false", "no" and "0" give false, ignoring case; else the default. */
   public static boolean toBoolean(String s, boolean defaultValue) {
      String v = toLower(trim(s));
      if ("true".equals(v) || "yes".equals(v) || "1".equals(v)) {
         return true;
      }
      if ("false".equals(v) || "no".equals(v) || "0".equals(v)) {
         return false;
      }
      return defaultValue;
   }

   public static boolean parseBoolean(String s, boolean defaultValue) {
      return toBoolean(s, defaultValue);
   }

   public static boolean booleanOrDefault(String s, boolean defaultValue) {
      return toBoolean(s, defaultValue);
   }

   /** The default on null or any text that is not an integer. */
   public static int toInt(String s, int defaultValue) {
      return parse(s, Integer::valueOf, defaultValue);
   }

   public static int intOrDefault(Object value, int defaultValue) {
      return value == null ? defaultValue : toInt(value.toString(), defaultValue);
   }

   public static long toLong(String s, long defaultValue) {
      return parse(s, Long::valueOf, defaultValue);
   }

   public static short toShort(String s, short defaultValue) {
      return parse(s, Short::valueOf, defaultValue);
   }

   public static float toFloat(String s, float defaultValue) {
      return parse(s, Float::valueOf, defaultValue);
   }

   public static double toDouble(String s, double defaultValue) {
      return parse(s, Double::valueOf, defaultValue);
   }

   public static BigDecimal toBigDecimal(String s, BigDecimal defaultValue) {
      return parse(s, BigDecimal::new, defaultValue);
   }

   /** The default for null or empty text; text that is not an integer throws. */
   public static int parseInt(String s, int defaultValue) throws EvaluationException {
      if (isNullOrEmpty(s)) {
         return defaultValue;
      }
      Integer value = parse(s, Integer::valueOf, null);
      if (value == null) {
         throw new EvaluationException("Number", "The value [" + s + "] is not a valid integer.");
      }
      return value;
   }

   public static int parseInt(String s) throws EvaluationException {
      return parseInt(s, 0);
   }

   /** The default for null or empty text; text that is not a number throws. */
   public static double parseDouble(String s, int defaultValue) throws EvaluationException {
      if (isNullOrEmpty(s)) {
         return defaultValue;
      }
      Double value = parse(s, Double::valueOf, null);
      if (value == null) {
         throw new EvaluationException("Number", "The value [" + s + "] is not a valid number.");
      }
      return value;
   }

   public static String intToString(int value) {
      return String.valueOf(value);
   }

   public static String fromInt(int value) {
      return intToString(value);
   }

   public static String formatInt(int value) {
      return intToString(value);
   }

   /** Hex digits of value, zero-padded to at least minDigits. */
   public static String toHex(int value, int minDigits, boolean lowerCase) {
      StringBuilder hex = new StringBuilder(Integer.toHexString(value));
      while (hex.length() < minDigits) {
         hex.insert(0, '0');
      }
      return lowerCase ? hex.toString() : toUpperInvariant(hex.toString());
   }

   // ---- message templates ----

   /**
    * Fills the {n} placeholders with the arguments, literally (quotes have no meaning). A
    * placeholder without an argument is kept. The flag is passed as true by every caller and
    * has no effect.
    */
   public static String format(String template, boolean flag, Object[] args) {
      if (template == null || args == null) {
         return template;
      }
      StringBuilder sb = new StringBuilder();
      int pos = 0;
      while (pos < template.length()) {
         int open = template.indexOf('{', pos);
         int close = open < 0 ? -1 : template.indexOf('}', open);
         if (close < 0) {
            break;
         }
         sb.append(template, pos, open);
         int index = toInt(template.substring(open + 1, close), -1);
         if (index >= 0 && index < args.length) {
            sb.append(args[index]);
         } else {
            sb.append(template, open, close + 1);
         }
         pos = close + 1;
      }
      return sb.append(template.substring(pos)).toString();
   }

   public static String format(String template, Object... args) {
      return format(template, true, args);
   }

   public static String formatMessage(String template, boolean flag, Object[] args) {
      return format(template, flag, args);
   }

   /** Escapes text for a JSON string; with quote set, the result is wrapped in double quotes. */
   public static String escapeJson(String s, boolean quote) {
      if (s == null) {
         return null;
      }
      StringBuilder sb = new StringBuilder();
      for (char c : s.toCharArray()) {
         switch (c) {
            case '"': sb.append("\\\""); break;
            case '\\': sb.append("\\\\"); break;
            case '\b': sb.append("\\b"); break;
            case '\f': sb.append("\\f"); break;
            case '\n': sb.append("\\n"); break;
            case '\r': sb.append("\\r"); break;
            case '\t': sb.append("\\t"); break;
            default:
               if (c < ' ') {
                  sb.append("\\u").append(toHex(c, 4, true));
               } else {
                  sb.append(c);
               }
         }
      }
      return quote ? "\"" + sb + "\"" : sb.toString();
   }

   public static String xmlEscape(String s) {
      if (s == null) {
         return null;
      }
      return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
   }

   public static String urlDecode(String s) {
      return s == null ? null : URLDecoder.decode(s, StandardCharsets.UTF_8);
   }

   // ---- names ----

   /** Each run of characters other than letters, digits and '_' becomes one '_'. */
   public static String simplifyName(String name) {
      return name == null ? null : name.replaceAll("[^\\p{L}\\p{N}_]+", "_");
   }

   public static String mask(String name) {
      return simplifyName(name);
   }

   /**
    * Escapes a name for use as a script attribute name: with escapeSpaces, whitespace is escaped;
    * with escapeReserved, the characters the attribute syntax reserves ('\', ':' and '#').
    */
   public static String escapeName(String name, boolean escapeSpaces, boolean escapeReserved) {
      if (name == null) {
         return null;
      }
      StringBuilder sb = new StringBuilder();
      for (char c : name.toCharArray()) {
         if ((escapeSpaces && Character.isWhitespace(c)) || (escapeReserved && "\\:#".indexOf(c) > -1)) {
            sb.append('\\');
         }
         sb.append(c);
      }
      return sb.toString();
   }

   /**
    * Returns name, or name + separator + 1, 2, ... when it is already in used (compared ignoring
    * case unless caseSensitive). With add set, the result is recorded in used.
    */
   public static String uniqueName(Set<String> used, String name, boolean add, String separator, boolean caseSensitive) {
      String candidate = name;
      for (int i = 1; used.contains(caseSensitive ? candidate : toLower(candidate)); i++) {
         candidate = name + separator + i;
      }
      if (add) {
         used.add(caseSensitive ? candidate : toLower(candidate));
      }
      return candidate;
   }

   /**
    * The name a formatter is registered under (FormatterRegistry), or for anything else the
    * lower-cased simple class name without a trailing "Function"/"Formatter" and digits.
    */
   public static String nameOf(Object formatter) {
      return FormatterRegistry.nameOf(formatter);
   }

   public static String getName(Object formatter) {
      return nameOf(formatter);
   }

   public static String getFormatterName(Object formatter) {
      return nameOf(formatter);
   }

   public static String getTypeName(Object formatter) {
      return nameOf(formatter);
   }

   public static String sourceName(Object formatter) {
      return nameOf(formatter);
   }

   /**
    * Fails unless the name is one of the columns, ignoring case: "Invalid column name: x".
    */
   public static void validateColumn(String name, String[] columns) throws EvaluationException {
      for (String column : columns) {
         if (equalsIgnoreCase(column, name)) {
            return;
         }
      }
      throw ErrorFactory.create(new cdata.sql.ErrorRecord("Invalid column name: " + name));
   }

   // ---- dates ----

   /**
    * The date of the text, read with the format when one is given (else autodetected); null or
    * empty text gives defaultValue.
    */
   public static DateTimeValue parseDate(String text, DateTimeValue defaultValue, String format) throws Exception {
      return isNullOrEmpty(text) ? defaultValue : DateTimeValue.parse(text, format);
   }

   // ---- exceptions ----

   /** The message, or "" when there is none. */
   public static String getMessage(Throwable t) {
      return t == null || t.getMessage() == null ? "" : t.getMessage();
   }

   public static String errorMessage(Throwable t) {
      return getMessage(t);
   }

   public static String exceptionMessage(Throwable t) {
      return getMessage(t);
   }

   public static String getErrorMessage(Throwable t) {
      return getMessage(t);
   }

   public static String getExceptionMessage(Throwable t) {
      return getMessage(t);
   }

   /** Class name and message. */
   public static String describe(Throwable t) {
      return t == null ? "" : t.toString();
   }

   public static String formatException(Throwable t) {
      return describe(t);
   }

   public static String getStackTrace(Throwable t) {
      StringWriter writer = new StringWriter();
      t.printStackTrace(new PrintWriter(writer));
      return writer.toString();
   }

   public static String formatThrowable(Throwable t) {
      return getStackTrace(t);
   }

   // ---- bytes, text encodings, Base64 and hex ----

   public static byte[] getBytes(String s, String charsetName) {
      return s == null ? null : s.getBytes(Charset.forName(charsetName));
   }

   /** UTF-8 bytes. */
   public static byte[] getBytes(String s) {
      return getBytes(s, "UTF-8");
   }

   public static byte[] toBytes(String s) {
      return getBytes(s);
   }

   public static byte[] stringToBytes(String s) {
      return getBytes(s);
   }

   /** Decodes UTF-8. */
   public static String bytesToString(byte[] bytes) {
      return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
   }

   public static String fromBytes(byte[] bytes) {
      return bytesToString(bytes);
   }

   public static String toBase64String(byte[] bytes) {
      return Base64.getEncoder().encodeToString(bytes);
   }

   /** Line breaks in the input are ignored. */
   public static byte[] fromBase64String(String s) {
      return Base64.getMimeDecoder().decode(s);
   }

   public static String toBase64(String s) {
      return toBase64String(getBytes(s));
   }

   public static String base64Decode(String s) {
      return bytesToString(fromBase64String(s));
   }

   /** URL-safe Base64 without padding. */
   public static String encodeBytes(byte[] bytes) {
      return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
   }

   /** Encodes text by format code: 1 is Base64 of the UTF-8 bytes in MIME lines; other codes leave the text as it is. */
   public static String encode(int format, String text) {
      return format == 1 ? Base64.getMimeEncoder().encodeToString(getBytes(text)) : text;
   }

   public static String toHex(byte[] bytes) {
      return HexUtil.toHex(bytes);
   }

   public static String toHexString(byte[] bytes) {
      return toHex(bytes);
   }

   public static byte[] copy(byte[] bytes) {
      return bytes == null ? null : bytes.clone();
   }

   public static byte[] copyBytes(byte[] bytes) {
      return copy(bytes);
   }

   public static boolean bytesEqual(byte[] a, byte[] b) {
      return Arrays.equals(a, b);
   }

   /** length bytes of array from offset. */
   public static byte[] subArray(byte[] array, int offset, int length) {
      return ByteUtils.copyRange(array, offset, length);
   }

   /** The low count bytes of value, big-endian. */
   public static byte[] longToBytes(long value, int count) {
      return ByteUtils.encodeInt(value, count);
   }

   public static byte[] intToBytes(int value) {
      return longToBytes(value, 4);
   }

   /** Big-endian value of length bytes from offset. */
   public static long bytesToLong(byte[] bytes, int offset, int length) {
      long value = 0;
      for (int i = offset; i < offset + length; i++) {
         value = (value << 8) | (bytes[i] & 0xFF);
      }
      return value;
   }

   // ---- files and system ----

   public static boolean exists(String path) {
      return path != null && new File(path).exists();
   }

   public static boolean fileExists(String path) {
      return path != null && new File(path).isFile();
   }

   /** The absolute path without "." and ".." steps; null or empty stays as it is. */
   public static String normalizePath(String path) {
      return isNullOrEmpty(path) ? path : new File(path).getAbsoluteFile().toPath().normalize().toString();
   }

   public static String appendSuffix(String directory, String child) {
      return new File(directory, child).getPath();
   }

   /** Paths of the files in directory whose names match the wildcard pattern, ignoring case. */
   public static String[] matchFiles(String directory, String pattern) {
      ArrayList<String> found = new ArrayList<String>();
      File[] files = new File(directory).listFiles();
      for (int i = 0; files != null && i < files.length; i++) {
         if (files[i].isFile() && matches(files[i].getName(), pattern, true)) {
            found.add(files[i].getPath());
         }
      }
      return found.toArray(new String[0]);
   }

   public static String fileNameWithoutExtension(String path) {
      String name = new File(path).getName();
      int dot = name.lastIndexOf('.');
      return dot > 0 ? name.substring(0, dot) : name;
   }

   /** Reads the stream to its end and closes it. */
   public static byte[] readFully(InputStream in) throws IOException {
      try (InputStream stream = in) {
         return stream.readAllBytes();
      }
   }

   public static String readFile(String path) throws IOException {
      return bytesToString(readFully(new FileInputStream(path)));
   }

   public static void writeFile(String text, String path, boolean append) throws IOException {
      Files.write(new File(path).toPath(), getBytes(text), StandardOpenOption.CREATE, StandardOpenOption.WRITE,
            append ? StandardOpenOption.APPEND : StandardOpenOption.TRUNCATE_EXISTING);
   }

   /** Creates the missing parent directories of the file. */
   public static void prepareFile(String path) {
      File parent = new File(path).getAbsoluteFile().getParentFile();
      if (parent != null) {
         parent.mkdirs();
      }
   }

   public static String getSystemProperty(String name, String defaultValue) {
      return System.getProperty(name, defaultValue);
   }

   public static String getProperty(String name, String defaultValue) {
      return getSystemProperty(name, defaultValue);
   }

   /** "Windows" on any Windows version, otherwise the os.name property. */
   public static String getOsName() {
      String os = getSystemProperty("os.name", "");
      return startsWith(os, "Windows", true) ? "Windows" : os;
   }

   // ---- runtime ----

   /**
    * Whether this runtime has the feature of Features: all of them on a JVM, while Android lacks
    * firewall auto-detection.
    */
   public static boolean isAvailable(String feature) {
      String vm = System.getProperty("java.vm.vendor", "") + System.getProperty("java.vendor", "");
      boolean android = vm.toLowerCase().contains("android");
      return !(android && Features.FIREWALL_AUTODETECT.equals(feature));
   }
}
