package CalvoRio;

import cdata.sql.ColumnInfo;

import java.sql.JDBCType;
import java.sql.Types;

/**
 * Metadata helpers of the column resolver: the DUAL table, names that keep their case, and the
 * JDBC type of a type name written in a column definition.
 */
public class SqlMetadataUtil {
    private SqlMetadataUtil() {
    }

    public static boolean isDualTable(String catalog, String schema, String table) {
        return TableNames.isDualTable(catalog, schema, table);
    }

    /**
     * DUAL has the one column DUMMY, a VARCHAR of length 1.
     */
    public static ColumnInfo[] getDualTableInfo(String catalog, String schema, String table) {
        return new ColumnInfo[] {new ColumnInfo(0, catalog, schema, table, "DUMMY", Types.VARCHAR, 1, 0, 0, false, false, false,
                true, true, false, false, null, null, null)};
    }

    /**
     * A name that is not a plain identifier (letters, digits and underscores, not starting with
     * a digit) can only have been written quoted, so it is taken with its case as written.
     */
    public static boolean isCaseSensitiveName(String name) {
        if (StringUtil2.isNullOrEmpty(name) || Character.isDigit(name.charAt(0))) {
            return !StringUtil2.isNullOrEmpty(name);
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '_') {
                return true;
            }
        }
        return false;
    }

    /**
     * The java.sql.Types code of a type name, ignoring case and any size in parentheses: the JDBC
     * names, and INT, STRING, TEXT, BOOL, DATETIME and NVARCHAR as their usual types. Any other
     * name is VARCHAR.
     */
    public static int toColumnDataType(String typeName) {
        if (typeName == null) {
            return Types.VARCHAR;
        }
        String name = typeName.trim().toUpperCase();
        int size = name.indexOf('(');
        if (size >= 0) {
            name = name.substring(0, size).trim();
        }
        switch (name) {
            case "INT":
                return Types.INTEGER;
            case "STRING":
            case "TEXT":
            case "NVARCHAR":
                return Types.VARCHAR;
            case "BOOL":
                return Types.BOOLEAN;
            case "DATETIME":
                return Types.TIMESTAMP;
            default:
                try {
                    return JDBCType.valueOf(name).getVendorTypeNumber();
                } catch (IllegalArgumentException e) {
                    return Types.VARCHAR;
                }
        }
    }
}
