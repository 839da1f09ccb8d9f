package CalvoRio;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * One connected TCP socket of a component. A thread queues every chunk the socket receives;
 * doEvents hands the queued chunks to onDataReceived on the caller's thread, so a sender waiting
 * for an answer pumps events itself, and reports a dropped connection to onConnectionError.
 * Sends write to the socket at once.
 */
abstract class SocketConnectionBase {
  protected static final byte[] DEFAULT_DATA = ByteConstants.DEFAULT_BYTES;

  protected final Object syncLock = new Object();
  protected final Object owner;
  private final TransferContext context;
  private final Socket socket;
  private final String connectionId;
  private final LinkedBlockingQueue<byte[]> received = new LinkedBlockingQueue<>();
  private volatile boolean receiving = true;
  private boolean connected = true;

  protected SocketConnectionBase(TransferContext context, Socket socket, Object owner, String connectionId) {
    this.context = context;
    this.socket = socket;
    this.owner = owner;
    this.connectionId = connectionId;
    Thread receiver = new Thread(this::receive, "socket-receiver-" + connectionId);
    receiver.setDaemon(true);
    receiver.start();
  }

  private void receive() {
    byte[] buf = new byte[65536];
    try {
      InputStream in = this.socket.getInputStream();
      for (int n = in.read(buf); n >= 0; n = in.read(buf)) {
        this.received.add(Arrays.copyOf(buf, n));
      }
    } catch (IOException e) {
      // a closed or reset socket ends the connection like the peer's close
    }
    this.receiving = false;
  }

  public String getConnectionId() {
    return this.connectionId;
  }

  /**
   * True until the connection is dropped and everything it received has been handed on.
   */
  public boolean isConnected() {
    return this.connected && (this.receiving || !this.received.isEmpty());
  }

  /**
   * The receive callback: one chunk as the socket gave it; isReconnect is always false here.
   */
  public void onDataReceived(byte[] data, boolean isReconnect) {
  }

  public void onConnectionError(int code, String description) {
    this.connected = false;
    this.context.fireError(this.connectionId, code, description);
  }

  /**
   * Reports an error met while handling received data through the context's error event.
   */
  protected void handleException(Exception e) {
    int code = e instanceof ConfigException ? ((ConfigException) e).getCode() : 0;
    this.context.fireError(this.connectionId, code, ExceptionMessages.messageOf(e));
  }

  /**
   * Hands the queued chunks to onDataReceived, waiting up to a tenth of a second for one; when
   * the socket has closed and nothing is left, reports the drop once (error 1120).
   */
  public void doEvents() {
    try {
      byte[] next = this.received.poll(100, TimeUnit.MILLISECONDS);
      while (next != null) {
        onDataReceived(next, false);
        next = this.received.poll();
      }
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new ConfigException(e);
    }
    if (this.connected && !this.receiving && this.received.isEmpty()) {
      onConnectionError(1120, "Connection dropped by remote host.");
    }
  }

  public void writeBytes(byte[] data) {
    try {
      OutputStream out = this.socket.getOutputStream();
      out.write(data);
      out.flush();
    } catch (IOException e) {
      throw new ConfigException(1120, "Connection dropped by remote host.");
    }
  }

  public void sendBytes(byte[] data) {
    writeBytes(data);
  }

  public void sendFromStream(InputStream in) {
    byte[] buf = new byte[8192];
    try {
      for (int n = in.read(buf); n >= 0; n = in.read(buf)) {
        writeBytes(Arrays.copyOf(buf, n));
      }
    } catch (IOException e) {
      throw new ConfigException(e);
    }
  }

  public void sendFromFile(String fileName) {
    try (InputStream in = new FileInputStream(fileName)) {
      sendFromStream(in);
    } catch (IOException e) {
      throw new ConfigException(e);
    }
  }
}
