package CalvoRio;

public class UtcDateFormatter extends ScalarFunctionBase implements AggregateFunction {
    @Override
    public String getDescription() {
        return "<rsb:info title='[rss:attr | toutc([outputformat][, inputformat])]' desc='Returns the date specified by the attribute value converted to UTC and formatted as specified by the outputformat parameter if one was provided.'><ns prefix='Date'           name=http://www.formatter.example/formatters/date /><input name='outputformat' desc='The optional format specifier. Valid specifiers include d (short date pattern), D (long date pattern), f (long date/short time pattern), F (long date/time pattern), g (general short date/time pattern), G (general short date/long time pattern), r or R (RFC1123 pattern), s (sortable date/time pattern), t (short time pattern), T (long time pattern), and file (Windows file time), MM/dd/yy, etc.' default=' ' /><output desc='The date converted to UTC and formatted as specified.'/></rsb:info>";
    }

    /**
     * args[0] is the output format and args[1] the input format. When the output format is null or
     * empty, the input format is reused for output. With null args both formats stay null. Any
     * failure, including a parse error, is rethrown as an EvaluationException named after this
     * formatter.
     */
    @Override
    public String format(final String val, final String[] args) throws EvaluationException {
        try {
            String inFormat = null;
            String outFormat = null;
            if (args != null) {
                if (args.length > 0) {
                    outFormat = args[0];
                }
                if (args.length > 1) {
                    inFormat = args[1];
                }
                if (StringUtil2.isNullOrEmpty(outFormat)) {
                    outFormat = inFormat;
                }
            }
            return StringUtil2.parseDate(val, ExtendedDateTime.utcZone(), inFormat).format(outFormat, true);
        } catch (Exception ex) {
            throw new EvaluationException(StringUtil2.sourceName(this), StringUtil2.errorMessage(ex));
        }
    }
}
