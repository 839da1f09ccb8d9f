/*
 * Declares eleven void callbacks that hold no state and set no call order of their own, through
 * which metadata and values are passed on: option values, table and column descriptions, indexed
 * string and byte values, named parameters, raw packets with type and encoding strings, error
 * messages, and batches written as chunks at a long offset.
 */
package CalvoRio;

public interface ResponseSink {

    void setOptionValueColumns(String name, String schema, String table, String column, boolean[] flags, String[] names, boolean[] options, int[] types, String[] values);

    void setOptionValue(String name, int value);

    void describeTable(String catalog, String schema, String table, String tableType, String remarks, int flags, String owner, String[] columnNames, String description, int columnCount);

    void describeColumn(int index, String catalog, String schema, String table, String column, String typeName, int dataType, String label, long size, String remarks, boolean[] flags);

    void setStringValue(int index, String value);

    void bindParameter(int index, String name, String value);

    void setBytesValue(int index, byte[] value, int length, String type);

    void sendPacket(byte[] data, String type, String encoding, String target, boolean[] flags);

    void reportError(String message);

    void beginBatch(int count, String[] names, String catalog, String schema, String table, String type);

    void writeChunk(int index, String catalog, String schema, String table, String column, String type, long offset, byte[] data);
}
