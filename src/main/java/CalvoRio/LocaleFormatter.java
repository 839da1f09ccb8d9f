package CalvoRio;

import java.util.Locale;

/**
 * The locale values are written and read in: the client's (the CultureName option) or the
 * source's. The factories make one for the default locale.
 */
public class LocaleFormatter {
   public static final Factory defaults = new Factory();

   public static final Factory factory = defaults;

   private Locale locale;

   public LocaleFormatter(Locale locale) {
      this.locale = locale;
   }

   public Locale getLocale() {
      return this.locale;
   }

   public void setLocale(Locale locale) {
      this.locale = locale;
   }

   /**
    * The text read as a value of the java.sql.Types type, in this locale.
    */
   public Object convertToObject(String text, int sqlType, int size) throws EvaluationException {
      try {
         return new ValueConverter(this).convertToObject(text, sqlType, size);
      } catch (EvaluationException e) {
         throw e;
      } catch (Exception e) {
         throw new EvaluationException("rsb:format", e.getMessage(), e);
      }
   }

   public String convertToString(Object value) throws EvaluationException {
      try {
         return new ValueConverter(this).getValueAsString(value, null);
      } catch (Exception e) {
         throw new EvaluationException("rsb:format", e.getMessage(), e);
      }
   }

   /**
    * Makes formatters for the JVM's default locale.
    */
   public static class Factory {
      public LocaleFormatter create() {
         return new LocaleFormatter(Locale.getDefault());
      }
   }
}
