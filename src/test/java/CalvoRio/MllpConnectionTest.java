package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import org.junit.jupiter.api.Test;

class MllpConnectionTest {
  private static TransferContext version2(List<String> errors) {
    TransferContext context = new TransferContext() {
      @Override
      public void fireError(String connectionId, int code, String description) {
        errors.add(code + "");
      }
    };
    context.setMllpVersion2(true);
    return context;
  }

  /** A peer that reads one framed message up to 1C 0D, answers with 0B answer 1C 0D and returns what it read. */
  private static CompletableFuture<byte[]> peer(ServerSocket server, int answer) {
    return CompletableFuture.supplyAsync(() -> {
      try (Socket s = server.accept()) {
        InputStream in = s.getInputStream();
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        int prev = -1;
        for (int b = in.read(); b >= 0 && !(prev == 0x1C && b == 0x0D); b = in.read()) {
          got.write(b);
          prev = b;
        }
        got.write(0x0D);
        s.getOutputStream().write(new byte[] {0x0B, (byte) answer, 0x1C, 0x0D});
        return got.toByteArray();
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
  }

  @Test
  void sendMessageFramesAndWaitsForTheAcknowledgement() throws Exception {
    try (ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
      CompletableFuture<byte[]> got = peer(server, 0x06);
      MllpConnection sender = new MllpConnection(version2(new ArrayList<>()),
          new Socket("127.0.0.1", server.getLocalPort()), null, "c1");
      sender.setSendData("MSH|^~\\&|A".getBytes());
      sender.sendMessage();
      assertArrayEquals(("\u000bMSH|^~\\&|A\u001c\r").getBytes(), got.get());

      got = peer(server, 0x15);
      MllpConnection rejected = new MllpConnection(version2(new ArrayList<>()),
          new Socket("127.0.0.1", server.getLocalPort()), null, "c2");
      assertEquals(670, assertThrows(ConfigException.class, rejected::sendMessage).getCode());
    }
  }

  @Test
  void receiverReassemblesChunksAndAcknowledges() throws Exception {
    try (ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        Socket client = new Socket("127.0.0.1", server.getLocalPort());
        Socket accepted = server.accept()) {
      List<String> errors = new ArrayList<>();
      MllpConnection receiver = new MllpConnection(version2(errors), accepted, null, "r1");
      receiver.onDataReceived("x\u000bAB".getBytes(), false);
      receiver.onDataReceived("C\u001c\r".getBytes(), false);
      assertEquals("ABC", new String(receiver.getReceivedData()));
      assertEquals(List.of("671"), errors);
      byte[] ack = client.getInputStream().readNBytes(4);
      assertArrayEquals(new byte[] {0x0B, 0x06, 0x1C, 0x0D}, ack);

      client.close();
      long end = System.currentTimeMillis() + 5000;
      while (errors.size() < 2 && System.currentTimeMillis() < end) {
        receiver.doEvents();
      }
      assertFalse(receiver.isConnected());
      assertEquals(List.of("671", "1120"), errors);
    }
  }
}
