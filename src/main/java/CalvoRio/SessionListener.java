package CalvoRio;

/**
 * Told of a datagram session's messages, warnings and data.
 */
interface SessionListener {
  void fireMessage(int code, String text);

  void fireWarning(String localAddress, int remotePort, String text);

  void fireData(String host, int port, byte[] row, String rawData, String rowType, String newLine, boolean[] quoteCols);
}
