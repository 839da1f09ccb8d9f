/*
 * Converts strings to and from an escaped form using the character sets of `EscapeMatcher`, and
 * checks whether a path string parses.
 */
package CalvoRio;

import java.nio.file.Paths;

class StringEscapes {

    /**
     * Each matched character is replaced by a backslash and the matcher's replacement, and the
     * scan moves on one character. The builder is created only on the first match, so a string
     * with nothing to escape is returned as the same instance. Null and empty strings are returned
     * unchanged.
     */
    public static String escape(String value) {
        if (value == null || value.length() == 0) {
            return value;
        }
        StringBuilder sb = null;
        int lastPos = 0;
        EscapeMatcher m = new EscapeMatcher(value,
            EscapeMatcher.ESCAPE_SET);
        int pos = 0;
        while ((pos = m.nextMatch(lastPos, false)) > -1) {
            if (sb == null) {
                int cap = value.length() * 2;
                sb = new StringBuilder(cap);
            }
            sb.append(value, lastPos, pos);
            sb.append('\\').append(m.replacement());
            lastPos = pos + 1;
        }
        if (sb != null) {
            sb.append(value, lastPos, value.length());
            value = sb.toString();
        }
        return value;
    }

    public static String unescape(String value) {
        if (value == null || value.length() == 0) {
            return value;
        }
        StringBuilder sb = null;
        int lastPos = 0;
        EscapeMatcher m = new EscapeMatcher(value,
            EscapeMatcher.UNESCAPE_SET);
        int pos = 0;
        // Each match is a two-character escape sequence, so it is replaced by the matcher's
        // replacement and the scan moves on two characters.
        while ((pos = m.nextMatch(lastPos, true)) > -1) {
            if (sb == null) {
                int cap = value.length() * 2;
                sb = new StringBuilder(cap);
            }
            sb.append(value, lastPos, pos);
            sb.append(m.replacement());
            lastPos = pos + 2;
        }
        if (sb != null) {
            sb.append(value, lastPos, value.length());
            value = sb.toString();
        }
        return value;
    }
    
    public static boolean isValidPath(String path) {
    	// Paths.get throws for a path the default file system cannot parse.
    	boolean validPath = false;
        try {
        	Paths.get(path);
            validPath = true;
        } catch (Exception ex) {
            validPath = false;
        }
    	
    	// On Windows a path that parses yields false; every other case yields true.
    	String os = StringUtil2.getOsName();
    	if (StringUtil2.equalsIgnoreCase(os, "Windows") && validPath) {
    		validPath = false;
    	}
    	else {
    		validPath = true;
    	}
    	
    	return validPath;
    }
    
}
