/*
 * Renders an input value as one of two caller-chosen strings. The input is read as a boolean, and
 * the first parameter, a "false,true" pair, supplies the text returned for each outcome.
 */
package CalvoRio;

public class ToBoolFunction extends FormatterBase implements Formatter {

   @Override
   public String getDescription() {
      return 
	 "<rsb:info title='[rss:attr | tobool([outputformat])]' desc='Returns the boolean as a string specified by the parameter outputformat.'>" +
	    "<input name='outputformat' desc='The output format specifier. <false value>,<true value> . e.g. yes,no'/>" +
	    "<output desc='The boolean value of the attribute formatted as specified.'/>" +
	"</rsb:info>"; 
	   
   }   

   @Override
   public String evaluate(String input, String[] params) throws CacheMissException {
	  // Every failure leaves as a CacheMissException carrying the formatter's name and the error
	  // message. This includes the format error thrown below, which is wrapped again.
	  try {
	      String outputformat = "false,true";
	      if (params != null)
	      {
		      // An empty parameter array falls back to the format "false,true", so the result is
		      // the literal word.
		      if (params.length > 0)
		      {
		  		outputformat = params[0];
		      }else
		      {
		  		outputformat = "false,true";
		      }
	      }
	      boolean flag = StringUtils.toBoolean(input, false);
	      // Only the first two comma-separated parts are used, so "no,yes,maybe" still yields "no"
	      // or "yes". Each part is trimmed, so "off, on" gives "on" for true.
	      String[] bits = outputformat.split(",");
	      if (bits.length < 2)
	      {
		  	throw new CacheMissException(StringUtils.nameOf(this), "The outputformat argument of tobool must be a comma separated string of <false value>,<true value>");
	      }
	      if (flag) 
	      {
	    	  return bits[1].trim();
	      }else
	      {
		      return bits[0].trim();
	      }
	  }catch(Exception ex) { throw new CacheMissException(StringUtils.nameOf(this), StringUtils.errorMessage(ex)); }
   }
}
