package cdata.sql;

/**
 * Date and time formats of a data source. DateTimeFormatForQueryParameter is the one used when a
 * date-time value is written into query text. A null or empty format means "use the default".
 */
public class SourceDataTimeFormats {
   public String DateTimeFormat;
   public String DateTimeFormatForQueryParameter;
   public String DateFormat;
   public String TimeFormat;

   public SourceDataTimeFormats(String dateTimeFormat, String dateTimeFormatForQueryParameter, String dateFormat,
         String timeFormat) {
      this.DateTimeFormat = dateTimeFormat;
      this.DateTimeFormatForQueryParameter = dateTimeFormatForQueryParameter;
      this.DateFormat = dateFormat;
      this.TimeFormat = timeFormat;
   }
}
