/*
 * Parses text into LocalDateTime by trying formatters in turn, and formats LocalDateTime values
 * with patterns that may use legacy letters. Parsing first tries the formatter that last succeeded
 * for an input of the same length, then the caller's patterns, then the built-in list, and caches
 * whichever one parses. Formatting converts the pattern through toJavaPattern and reuses a
 * formatter keyed by the converted text. Both formatter caches are per-thread maps, so each plain
 * HashMap is used by one thread only, while the converted-pattern cache is shared and locked on
 * itself.
 */
package CalvoRio;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Locale;

public class DateTimeHelper {
    /**
     * Per-thread map from input length to the last formatter that parsed a value of that length;
     * created on first use by getLengthFormatterMap.
     */
    private static ThreadLocal<HashMap> formattersByLength = new ThreadLocal();
    /**
     * Per-thread map from converted pattern text to its formatter, filled by formatDateTime.
     */
    private static ThreadLocal<HashMap> formattersByPattern = new ThreadLocal();
    /**
     * Shared by all threads: maps a caller's pattern to its converted form, and every access locks
     * on the map itself.
     */
    private static HashMap convertedPatterns = new HashMap();
    /**
     * Fallback patterns tried in array order; the first that parses wins, so an earlier entry
     * takes priority over a later one that could also match.
     */
    protected static final String[] defaultPatterns = new String[]{"yyyy-MM-dd'T'HH:mm:ss", "yyyyMMdd'T'HHmmss", "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HHmmss.SSS", "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd hh:mm:ss.SSS a", "yyyy-MM-dd hh:mm:ss a", "MM/dd/yy hh:mm:ss.SSS a", "MM/dd/yy HH:mm:ss.SSS a", "MM/dd/yy HH:mm:ss a", "MM/dd/yy hh:mm:ss a", "MM/dd/yy HH:mm:ss.SSS", "MM/dd/yy HH:mm:ss", "MM/dd/yy HH:mm", "MM/dd/yy", "MM/dd/yyyy hh:mm:ss.SSS a", "MM/dd/yyyy hh:mm:ss a", "MM/dd/yyyy HH:mm:ss.SSS a", "MM/dd/yyyy HH:mm:ss a", "MM/dd/yyyy HH:mm:ss.SSS", "MM/dd/yyyy HH:mm:ss", "MM/dd/yyyy HH:mm", "MM/dd/yyyy", "MMM dd, yyyy", "MMM dd yyyy", "MMM dd yyyy hh:mma", "MMM dd yyyy hh:mm a", "MMM dd HH:mm", "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HHmmss.SSS", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd'T'HH:mm:ss", "yyyy/MM/dd", "MM-dd-yy HH:mm:ss a", "MM-dd-yy HH:mm:ss", "MM-dd-yy HH:mm", "MM-dd-yy", "MM-dd-yyyy hh:mm:ss a", "MM-dd-yyyy HH:mm:ss a", "MM-dd-yyyy HH:mm:ss", "MM-dd-yyyy HH:mm", "MM-dd-yyyy", "d-MMM-yy", "HH:mm:ss", "EEE dd MMM yyyy HH:mm:ss", "EEE, dd MMM yy HH:mm:ss", "EEE, MMM dd yy HH:mm:ss", "dd.MM.yyyy"};

    /**
     * Throws ConnectionTestException for null or empty input and when no candidate parses the
     * value; parse failures along the way are swallowed so the next candidate can be tried.
     */
    public static LocalDateTime parseDateTime(String value, String[] formats, Locale locale) throws Exception {
        LocalDateTime dt = null;
        if (StringUtil2.isNullOrEmpty(value)) {
            throw new ConnectionTestException("The date value is null or empty");
        } else {
            int len = value.length();
            // formatters are cached per input length
            HashMap dateTimeFormatters = getLengthFormatterMap();

            // The length is the only key, so a 19-character value shaped like yyyy-MM-dd HH:mm:ss
            // first tries whatever formatter last parsed any 19-character value.
            DateTimeFormatter dtf = (DateTimeFormatter)dateTimeFormatters.get(len);
            if (dtf != null) {
                // Locales are compared by their string form, ignoring case; on a mismatch the
                // cached formatter is rebuilt for the requested locale and stored back.
                if (!StringUtil2.equalsIgnoreCase(dtf.getLocale().toString(), locale.toString())) {
                    dtf = dtf.withLocale(locale);
                    dateTimeFormatters.put(len, dtf);
                }

                try {
                    dt = LocalDateTime.parse(value, dtf);
                } catch (Exception ignored) {
                }

                // A failed parse leaves dt null, so control falls through to the caller's
                // patterns.
                if (dt != null) {
                    return dt;
                }
            }

            if (formats != null && formats.length > 0) {
                for(int i = 0; i < formats.length; ++i) {
                    String pattern = formats[i];
                    // These names are skipped rather than passed to ofPattern.
                    if (!pattern.equals("UNIX") && !pattern.equals("UNIXMILIS") && !pattern.equals("UNIX_17") && !pattern.equals("TICKS") && !pattern.equals("FILETICKS")) {
                        try {
                            dtf = DateTimeFormatter.ofPattern(pattern, locale);
                            dt = LocalDateTime.parse(value, dtf);
                        } catch (Exception ignored) {
                        }

                        if (dt != null) {
                            if (dtf != null) {
                                // The winning formatter replaces any cached one for this length,
                                // so the next value of the same length tries it first.
                                dateTimeFormatters.put(len, dtf);
                            }

                            return dt;
                        }
                    }
                }
            }

            // Reached only when the cache and the caller's patterns all fail; like the caller's
            // patterns, these are used as written, without toJavaPattern conversion.
            for(int i = 0; i < defaultPatterns.length; ++i) {
                try {
                    dtf = DateTimeFormatter.ofPattern(defaultPatterns[i], locale);
                    dt = LocalDateTime.parse(value, dtf);
                } catch (Exception ignored) {
                }

                if (dt != null) {
                    if (dtf != null) {
                        dateTimeFormatters.put(len, dtf);
                    }

                    return dt;
                }
            }

            throw new ConnectionTestException(StringUtil2.format("Error parsing LocalDateTime value [{0}].", value));
        }
    }

    public static String formatDateTime(LocalDateTime dt, String format) {
        // Uses Locale.US when no locale is given.
        return formatDateTime(dt, format, Locale.US);
    }

    public static String formatDateTime(LocalDateTime dt, String format, Locale loc) {
        DateTimeFormatter dtf = null;
        HashMap dateTimeFormatters = getPatternFormatterMap();

        // The converted text is the cache key, so legacy and Java spellings that convert to the
        // same pattern share one formatter.
        format = toJavaPattern(format);
        if (dateTimeFormatters.containsKey(format)) {
            dtf = (DateTimeFormatter)dateTimeFormatters.get(format);
            if (!StringUtil2.equalsIgnoreCase(dtf.getLocale().toString(), loc.toString())) {
                dtf = dtf.withLocale(loc);
                dateTimeFormatters.put(format, dtf);
            }
        } else {
            // ofPattern throws for an invalid pattern before anything is cached.
            dtf = DateTimeFormatter.ofPattern(format, loc);
            dateTimeFormatters.put(format, dtf);
        }

        return dt.format(dtf);
    }

    private static HashMap getLengthFormatterMap() {
        // Each thread gets its own map, so no locking is needed.
        if (formattersByLength.get() == null) {
            formattersByLength.set(new HashMap());
        }

        return formattersByLength.get();
    }

    private static HashMap getPatternFormatterMap() {
        if (formattersByPattern.get() == null) {
            formattersByPattern.set(new HashMap());
        }

        return formattersByPattern.get();
    }

    // Converts format letters outside quoted literals; quoted parts are copied unchanged.
    private static String toJavaPattern(String pattern) {
        if (StringUtil2.isNullOrEmpty(pattern)) {
            return pattern;
        } else {
            // The lookup and the store lock separately, so two threads may convert the same
            // pattern at once; both build the same string, so the later put only overwrites an
            // equal value.
            synchronized(convertedPatterns) {
                if (convertedPatterns.containsKey(pattern)) {
                    return (String)convertedPatterns.get(pattern);
                }
            }

            StringBuilder resultPattern = new StringBuilder();
            int len = pattern.length();

            for(int i = 0; i < len; ++i) {
                // Finds the next apostrophe (character code 39), which opens a quoted literal.
                int iquot = pattern.indexOf(39, i);
                if (iquot == -1) {
                    resultPattern.append(replaceLegacyLetters(pattern.substring(i)));
                    break;
                }

                // Text before the quote lies outside any literal and gets its letters converted.
                if (iquot > i) {
                    resultPattern.append(replaceLegacyLetters(pattern.substring(i, iquot)));
                }

                i = iquot;
                iquot = pattern.indexOf(39, iquot + 1);
                // With no closing quote, the rest of the pattern from the opening quote on is
                // converted as plain text, quote included.
                if (iquot == -1) {
                    resultPattern.append(replaceLegacyLetters(pattern.substring(i)));
                    break;
                }

                // Copies the literal with both quotes and moves i to the closing quote; the loop's
                // ++i resumes just after it. Example: yyyy-MM-dd'T'HH:mm:ss.fff gives yyyy-MM-dd,
                // then 'T' unchanged, then HH:mm:ss.SSS.
                resultPattern.append(pattern.substring(i, iquot + 1));
                i = iquot;
            }

            String result = resultPattern.toString();
            synchronized(convertedPatterns) {
                convertedPatterns.put(pattern, result);
            }

            return result;
        }
    }

    private static String replaceLegacyLetters(String rep) {
        // Order matters: Z becomes ZZZ before z becomes Z, so a lowercase z ends as a single Z
        // rather than ZZZ; dddd is replaced before ddd, so four d's become EEEE, not EEE plus d.
        return rep.replaceAll("f", "S").replaceAll("F", "S").replaceAll("Z", "ZZZ").replaceAll("z", "Z").replaceAll("dddd", "EEEE").replaceAll("ddd", "EEE").replaceAll("t", "a").replaceAll("g", "G");
    }
}
