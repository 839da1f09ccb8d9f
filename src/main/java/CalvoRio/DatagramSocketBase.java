package CalvoRio;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A UDP socket with a target. Connecting binds the local endpoint and starts a thread that queues
 * every datagram received; dispatchEvents hands the queued ones to writeBytes on the caller's
 * thread, with the remote host and port set to the datagram's sender meanwhile.
 */
abstract class DatagramSocketBase {
  protected final Object owner;
  protected final Object context;
  private DatagramSocket socket;
  private Thread receiver;
  private final LinkedBlockingQueue<DatagramPacket> received = new LinkedBlockingQueue<>();
  private String localHost;
  private int localPort;
  private String remoteHost = "";
  private int remotePort;
  private int timeout;
  private int sendOffset;
  private boolean useIPv6;

  protected DatagramSocketBase(Object owner, Object context) {
    this.owner = owner;
    this.context = context;
  }

  /** The receive callback: one datagram's bytes. */
  public abstract void writeBytes(byte[] buffer, boolean isReconnect);

  public void setUseIPv6(boolean value) {
    this.useIPv6 = value;
  }

  /** Seconds a blocking dispatch waits; 0 waits without end. */
  public void setTimeout(int seconds) {
    this.timeout = seconds;
  }

  /** Where in the buffer the next send starts. */
  public void setSendOffset(int offset) {
    this.sendOffset = offset;
  }

  public boolean isConnected() {
    return this.socket != null;
  }

  public String getRemoteHost() {
    return this.remoteHost;
  }

  public void setRemoteHost(String host) {
    this.remoteHost = host;
  }

  public int getRemotePort() {
    return this.remotePort;
  }

  public void setRemotePort(int port) {
    this.remotePort = port;
  }

  public void setLocalHost(String host) {
    this.localHost = host;
  }

  public void setLocalPort(int port) {
    this.localPort = port;
  }

  /** The bound local address, or "" when not connected. */
  public String getLocalAddress() {
    return this.socket == null ? "" : this.socket.getLocalAddress().getHostAddress();
  }

  /**
   * Connecting binds the local host and port (any address of the chosen family when no host is
   * set) and starts receiving; disconnecting closes the socket.
   */
  public void setConnected(boolean value) {
    if (!value) {
      close();
      return;
    }
    if (this.socket != null) {
      return;
    }
    try {
      InetAddress local = this.localHost == null || this.localHost.isEmpty()
          ? InetAddress.getByName(this.useIPv6 ? "::" : "0.0.0.0") : InetAddress.getByName(this.localHost);
      DatagramSocket s = new DatagramSocket(new InetSocketAddress(local, this.localPort));
      this.socket = s;
      this.receiver = new Thread(() -> receive(s), "datagram-receiver");
      this.receiver.setDaemon(true);
      this.receiver.start();
    } catch (IOException e) {
      throw new ProtocolException(e);
    }
  }

  private void receive(DatagramSocket s) {
    byte[] buf = new byte[65536];
    while (!s.isClosed()) {
      DatagramPacket p = new DatagramPacket(buf, buf.length);
      try {
        s.receive(p);
        this.received.add(new DatagramPacket(Arrays.copyOf(p.getData(), p.getLength()), p.getLength(), p.getSocketAddress()));
      } catch (IOException e) {
        return;
      }
    }
  }

  /** Sends length bytes of buffer, from offset plus the send offset, to the remote host and port. */
  public void send(byte[] buffer, int offset, int length) {
    if (this.socket == null) {
      throw new ProtocolException(107, "Not connected.");
    }
    int start = offset + this.sendOffset;
    try {
      this.socket.send(new DatagramPacket(buffer, start, length - this.sendOffset,
          new InetSocketAddress(InetAddress.getByName(this.remoteHost), this.remotePort)));
    } catch (IOException e) {
      throw new ProtocolException(e);
    }
  }

  /**
   * Hands the queued datagrams to writeBytes. When block is set and none is queued, waits for one
   * up to the timeout; when once is set, hands over at most one.
   */
  public void dispatchEvents(boolean block, boolean once) throws ProtocolException {
    DatagramPacket next = this.received.poll();
    if (next == null && block) {
      try {
        next = this.timeout > 0 ? this.received.poll(this.timeout, TimeUnit.SECONDS) : this.received.take();
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        throw new ProtocolException(e);
      }
      if (next == null) {
        throw new ProtocolException(301, "Timeout.");
      }
    }
    while (next != null) {
      String host = this.remoteHost;
      int port = this.remotePort;
      this.remoteHost = next.getAddress().getHostAddress();
      this.remotePort = next.getPort();
      try {
        writeBytes(next.getData(), false);
      } finally {
        this.remoteHost = host;
        this.remotePort = port;
      }
      next = once ? null : this.received.poll();
    }
  }

  /** Hands over everything already received. */
  protected void flushInternal() {
    dispatchEvents(false, false);
  }

  /** Disconnects and forgets the endpoints and anything received. */
  protected void resetInternal() {
    close();
    this.remoteHost = "";
    this.remotePort = 0;
    this.localHost = null;
    this.localPort = 0;
  }

  /** Closes the socket at once, dropping anything received but not handed over. */
  protected void abortInternal() {
    close();
  }

  private void close() {
    if (this.socket != null) {
      this.socket.close();
      this.socket = null;
    }
    this.received.clear();
  }
}
