/*
 * Callback that receives one column's metadata per call: ordinal, name, type, location and size.
 */
package CalvoRio;

interface RowEventListener {
    void onRecord(int ordinal, String columnName, int dataType, String typeName, String catalog, String schema,
            String table, int columnSize, int precision, int scale);
}
