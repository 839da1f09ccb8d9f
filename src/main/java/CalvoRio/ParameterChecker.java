package CalvoRio;

import cdata.sql.QueryParameter;
import cdata.sql.QueryParameterCollection;
import cdata.sql.RebuildOptions;
import cdata.sql.SqlParser;
import cdata.sql.SqlValueExpression;

/**
 * Checks the parameter markers of a statement against the parameters given with it, and binds
 * them to their values.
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
            } else if (find(marker.getParameterName(), params) == null
                    && (options == null || find(marker.getValueAsNamedParameter(options), params) == null)) {
                return true;
            }
        }
        return anonymous > (params == null ? 0 : params.size());
    }

    /**
     * Gives each named marker the value of the parameter that names it (none when no parameter
     * does), matched as check matches them, so the source reads it with the marker.
     */
    public static void bind(SqlParser parser, QueryParameterCollection params) {
        if (parser == null || parser.getStatement() == null) {
            return;
        }
        for (SqlValueExpression marker : parser.getStatement().getParameterList()) {
            QueryParameter param = find(marker.getParameterName(), params);
            marker.setParameterValue(param == null ? null : param.getOriginalValue());
        }
    }

    private static QueryParameter find(String name, QueryParameterCollection params) {
        if (params == null || name == null) {
            return null;
        }
        for (QueryParameter param : params) {
            if (param.getName() != null && StringUtil2.equalsIgnoreCase(stripPrefix(param.getName()), stripPrefix(name))) {
                return param;
            }
        }
        return null;
    }

    static String stripPrefix(String name) {
        return name != null && name.length() > 1 && (name.charAt(0) == '@' || name.charAt(0) == ':') ? name.substring(1) : name;
    }
}
