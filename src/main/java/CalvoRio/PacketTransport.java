package CalvoRio;

/**
 * The settings a datagram session sends with (endpoints, timeout in seconds, IP preference 2 for
 * IPv6) and the receiver of the whole packets it reassembles.
 */
interface PacketTransport {
  int getIpPreference();

  int getTimeout();

  String getRemoteHost();

  int getRemotePort();

  String getLocalHost();

  int getLocalPort();

  void handlePacket(byte[] packet, String sourceHost, int sourcePort);
}
