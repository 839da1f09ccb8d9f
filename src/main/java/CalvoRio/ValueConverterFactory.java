package CalvoRio;

import cdata.sql.ColumnInfo;

/**
 * Picks the converter a transfer applies to a source column's values before they are written to
 * the target column, or null when the values go through the access's own conversion.
 */
class ValueConverterFactory {
    private ValueConverterFactory() {
    }

    /**
     * A TIME value going into a text column is written as text in the transfer's time format
     * (TimeValueCast); other pairs have no converter.
     */
    static ValueConverter create(ColumnInfo source, ColumnInfo target, TransferOptions options, LocaleFormatter formatter) {
        if (source.getDataType() == java.sql.Types.TIME && isText(target.getDataType())) {
            return new TimeValueCast();
        }
        return null;
    }

    private static boolean isText(int type) {
        return type == java.sql.Types.CHAR || type == java.sql.Types.VARCHAR || type == java.sql.Types.LONGVARCHAR
                || type == java.sql.Types.NCHAR || type == java.sql.Types.NVARCHAR || type == java.sql.Types.LONGNVARCHAR;
    }
}
