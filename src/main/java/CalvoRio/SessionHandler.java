package CalvoRio;

/**
 * A session over a socket: activation, sending, the receive callback, events and teardown.
 */
interface SessionHandler {
  boolean isActive();

  void setActive(boolean value);

  void write(byte[] buffer) throws ProtocolException;

  void writeBytes(byte[] buffer, boolean isReconnect);

  void onMessage(int messageCode, String messageText);

  void onWarning(String messageText);

  void onData(byte[] row, String rawData, String rowType, String newLine, boolean[] quoteCols);

  void flushBuffer();

  void reset();

  void abort();
}
