/*
 * One error of a DriverException: where it comes from, its code (0 when none), its message and
 * named properties such as exception.code. A record without a source comes from CORE.
 */
package cdata.sql;

import CalvoRio.ErrorMessages;

import java.util.LinkedHashMap;
import java.util.Map;

public class ErrorRecord {
   private final ErrorSource source;
   private final int code;
   private final String message;
   /**
    * Package-private so DriverException can read it directly; a LinkedHashMap keeps the order in
    * which properties were added, and DriverException.format prints them in that order.
    */
   final Map<String, String> properties;

   public ErrorRecord(String message) {
      this(ErrorSource.CORE, 0, message);
   }

   public ErrorRecord(int code, String message) {
      this(ErrorSource.CORE, code, message);
   }

   public ErrorRecord(ErrorSource source, String message) {
      this(source, 0, message);
   }

   public ErrorRecord(ErrorSource source, int code, String message) {
      this(source, code, message, new LinkedHashMap<String, String>());
   }

   /**
    * Keeps the map it is given without copying it; the public constructors pass a new empty map,
    * and Builder.build passes a copy of the builder's own map.
    */
   private ErrorRecord(ErrorSource source, int code, String message, Map<String, String> properties) {
      this.source = source == null ? ErrorSource.CORE : source;
      this.code = code;
      this.message = message;
      this.properties = properties;
   }

   public ErrorSource source() {
      return source;
   }

   public int code() {
      return code;
   }

   public String message() {
      return message;
   }

   /**
    * Starts with no source, code 0 and no message, so calling build without withSource gives a
    * CORE record.
    */
   public static class Builder {
      private ErrorSource source;
      private int code;
      private String message;
      private final Map<String, String> properties = new LinkedHashMap<String, String>();

      public Builder withSource(ErrorSource source) {
         this.source = source;
         return this;
      }

      public Builder withCode(int code) {
         this.code = code;
         return this;
      }

      /**
       * The {0}-style placeholders of the template are filled with the arguments.
       */
      public Builder withMessage(String template, Object... args) {
         this.message = ErrorMessages.format(template, args);
         return this;
      }

      public Builder withProperty(String name, String value) {
         // A repeated name replaces the value but keeps its first position in the order.
         properties.put(name, value);
         return this;
      }

      public Builder withPropertyIfNonEmpty(String name, String value) {
         // Null and empty values are skipped; a value made only of spaces is still added.
         return value == null || value.isEmpty() ? this : withProperty(name, value);
      }

      public ErrorRecord build() {
         // Copies the properties, so later with calls on this builder leave records already built
         // unchanged, and the builder can be reused.
         return new ErrorRecord(source, code, message, new LinkedHashMap<String, String>(properties));
      }

      public ErrorRecord buildDefaults() {
         return build();
      }
   }
}
