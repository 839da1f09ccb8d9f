package CalvoRio;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps names to the script formatters. A value or array formatter is found by the name a script
 * writes after the pipe ([attr | startswith(x)]); a SQL-style formatter by its name qualified with
 * its namespace (SqlString.STARTSWITH), since some share a plain name with a value formatter.
 * Names are matched ignoring case.
 */
public class FormatterRegistry {

   /**
    * One registered formatter: its namespace (null for a value or array formatter) and name.
    */
   private static final class Entry {
      final String namespace;
      final String name;
      final Formatter formatter;

      Entry(String namespace, String name, Formatter formatter) {
         this.namespace = namespace;
         this.name = name;
         this.formatter = formatter;
      }
   }

   private static final List<Entry> entries = new ArrayList<Entry>();

   static {
      register(null, "ceiling", new CeilingFunction());
      register(null, "datecompare", new DateCompareFunction());
      register(null, "indexof", new IndexOfFormatter());
      register(null, "split", new SplitTokenFunction());
      register(null, "startswith", new StartsWithFunction());
      register(null, "tobool", new ToBoolFunction());
      register(null, "urldecode", new UrlDecodeFunction());
      register(null, "toutc", new UtcDateFormatter());
      register(null, "base64decode", new Base64DecodeFormatter());
      register(null, "isalpha", new IsAlphaFormatter());
      register(null, "multiply", new MultiplyFormatter());
      register(null, "nowhitespace", new NoWhitespaceFormatter());
      register(null, "replace", new ReplaceFormatter());
      register(null, "print", new AttributeJoinFunction());
      register(null, "arraymin", new MinFunction());
      register("SqlMath", "ATAN", new AtanFunction());
      register("SqlMath", "COS", new CosFunction());
      register("SqlString", "LOWER", new LowerFunction());
      register("SqlString", "REPLACE", new ReplaceFunction2());
      register("SqlString", "STARTSWITH", new StartsWithFunction2());
      register("SqlString", "UNICODE", new UnicodeFunction());
      register("SqlString", "XML_EXTRACT", new FlattenXmlFunction());
      register("SqlDate", "DATETIMEFROMPARTS", new DateTimeFromPartsFunction());
   }

   /**
    * Adds a formatter; a later one under the same name is found first.
    */
   public static synchronized void register(String namespace, String name, Formatter formatter) {
      entries.add(0, new Entry(namespace, name, formatter));
   }

   /**
    * The formatter of a plain name, or of a namespace-qualified one (SqlMath.COS); null when none.
    */
   public static synchronized Formatter get(String name) {
      int dot = name.lastIndexOf('.');
      String namespace = dot < 0 ? null : name.substring(0, dot);
      String plain = name.substring(dot + 1);
      for (Entry entry : entries) {
         if (StringUtil2.equalsIgnoreCase(entry.name, plain) && StringUtil2.equalsIgnoreCase(entry.namespace, namespace)) {
            return entry.formatter;
         }
      }
      return null;
   }

   /**
    * Applies the named formatter to the attribute's values and the parameters.
    */
   public static String format(String name, String[] values, String[] params) throws EvaluationException {
      Formatter formatter = get(name);
      if (formatter == null) {
         throw FormatterErrors.create(name, "Unknown formatter: {0}.", name);
      }
      return formatter.format(values, params);
   }

   /**
    * The name a formatter is registered under (without its namespace). One that is not
    * registered is named after its class: the lower-cased simple name without a trailing
    * "Function"/"Formatter" and digits, so CeilingFunction gives "ceiling".
    */
   public static synchronized String nameOf(Object formatter) {
      for (Entry entry : entries) {
         if (entry.formatter.getClass() == formatter.getClass()) {
            return entry.name;
         }
      }
      return StringUtil2.toLower(formatter.getClass().getSimpleName().replaceFirst("(Function|Formatter)?\\d*$", ""));
   }
}
