package CalvoRio;

import java.sql.Types;

/**
 * Default size, precision and scale of a java.sql.Types type, for values that come from no table
 * column (constants and computed expressions). Text and binary values get 2000, the size the
 * resolver gives an unknown column.
 */
public class TypeSizing {
    private TypeSizing() {
    }

    /**
     * Digits for numbers, characters for dates, times and text, bytes for binary values.
     */
    public static int columnSizeOf(int dataType) {
        switch (dataType) {
            case Types.BIT:
            case Types.BOOLEAN:
                return 1;
            case Types.TINYINT:
                return 3;
            case Types.SMALLINT:
                return 5;
            case Types.INTEGER:
                return 10;
            case Types.BIGINT:
                return 19;
            case Types.REAL:
                return 7;
            case Types.FLOAT:
            case Types.DOUBLE:
                return 15;
            case Types.NUMERIC:
            case Types.DECIMAL:
                return 38;
            case Types.DATE:
                return 10;
            case Types.TIME:
                return 8;
            case Types.TIMESTAMP:
                return 23;
            default:
                return 2000;
        }
    }

    /**
     * The size for numbers, 0 for every other type.
     */
    public static int precisionOf(int dataType, int columnSize) {
        return isNumeric(dataType) ? columnSize : 0;
    }

    /**
     * Digits after the point: 3 (milliseconds) for TIMESTAMP, 0 for every other type, so a DECIMAL
     * of no known scale counts as a whole number.
     */
    public static int scaleOf(int dataType) {
        return dataType == Types.TIMESTAMP ? 3 : 0;
    }

    static boolean isNumeric(int dataType) {
        switch (dataType) {
            case Types.BIT:
            case Types.BOOLEAN:
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
            case Types.NUMERIC:
            case Types.DECIMAL:
                return true;
            default:
                return false;
        }
    }
}
