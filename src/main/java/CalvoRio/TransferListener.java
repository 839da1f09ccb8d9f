package CalvoRio;

/**
 * The events of a WebClient transfer: start, each block of the answer's body, end, and errors.
 * The connection, cookie, status, redirect, header and TLS events have the shapes their listeners
 * implement.
 */
public interface TransferListener {
   void onTransferStart(int queryCount);

   void onTransferData(int queryCount, long rowHandle, int columnIndex, byte[] content);

   void onTransferEnd(int queryCount);

   void onError(int sequence, String message);

   void onConnected(int dataLength, String streamEncoding);

   void onConnectionStatus(String columnName, int sqlType, String nativeType);

   void onSetCookie(String columnName, String columnType, String columnAlias, String refTypeName, String refSchema, boolean hasRefVal);

   void onSslStatus(String rowCount);

   void onDisconnected(int rowsAffected, String typeCode);

   void onStatus(String queryAlias, int fetchedCount, String totalStringCount);

   void onLog(int lobType, String charMode, String charset);

   void onRedirect(String columnName, boolean[] accept);

   void onHeader(String queryAlias, String headerCode);

   void onSslServerAuthentication(byte[] data, String dbms, String serverVersion, String freeSpace, boolean[] accept);
}
