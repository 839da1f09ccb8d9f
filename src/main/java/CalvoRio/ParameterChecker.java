package CalvoRio;

import cdata.sql.QueryParameter;
import cdata.sql.QueryParameterCollection;
import cdata.sql.RebuildOptions;
import cdata.sql.SqlParser;
import cdata.sql.SqlValueExpression;

/**
 * Checks the parameter markers of a statement against the parameters given with it.
 */
public class ParameterChecker {

    /**
     * True when a marker has no value: a named marker that no parameter names, either as written
     * or in the form the options write it (@p0 or :p0), ignoring case and the leading prefix; or
     * more anonymous markers than parameters.
     */
    public static boolean check(SqlParser parser, QueryParameterCollection params, RebuildOptions options) {
        if (parser == null || parser.getStatement() == null) {
            return false;
        }
        int anonymous = 0;
        for (SqlValueExpression marker : parser.getStatement().getParameterList()) {
            if (!marker.isParameter()) {
                continue;
            }
            if (marker.isAnonymousParameter()) {
                anonymous++;
            } else if (!isGiven(marker.getParameterName(), params)
                    && (options == null || !isGiven(marker.getValueAsNamedParameter(options), params))) {
                return true;
            }
        }
        return anonymous > (params == null ? 0 : params.size());
    }

    private static boolean isGiven(String name, QueryParameterCollection params) {
        if (params == null || name == null) {
            return false;
        }
        for (QueryParameter param : params) {
            if (param.getName() != null && StringUtil2.equalsIgnoreCase(stripPrefix(param.getName()), stripPrefix(name))) {
                return true;
            }
        }
        return false;
    }

    private static String stripPrefix(String name) {
        return name.length() > 1 && (name.charAt(0) == '@' || name.charAt(0) == ':') ? name.substring(1) : name;
    }
}
