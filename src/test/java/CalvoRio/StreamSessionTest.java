/*
 * Runs StreamSession over loopback UDP, where each packet is sent with a two-byte length prefix
 * ahead of its bytes. transport fixes the local and remote ports and records every delivered
 * packet as its text, @, and the sender's port. The tests cover two live sessions talking to each
 * other, reassembly fed through writeBytes with no socket, and one datagram carrying two packets.
 * They also check the exact length of a written QUIC initial packet and a STREAM frame read with
 * length 0.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class StreamSessionTest {
  /**
   * Binds port 0 on loopback so the system picks a port, then closes the socket so a session can
   * bind that port.
   */
  private static int freePort() throws Exception {
    try (DatagramSocket s = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
      return s.getLocalPort();
    }
  }

  private static PacketTransport transport(int local, int remote, List<String> got) {
    return new PacketTransport() {
      public int getIpPreference() { return 1; }
      public int getTimeout() { return 5; }
      public String getRemoteHost() { return "127.0.0.1"; }
      public int getRemotePort() { return remote; }
      public String getLocalHost() { return "127.0.0.1"; }
      public int getLocalPort() { return local; }
      // Keeping the sender's port in each record lets the tests check where each packet came from
      // as well as its text.
      public void handlePacket(byte[] packet, String host, int port) { got.add(new String(packet) + "@" + port); }
    };
  }

  @Test
  void twoLoopbackSessionsExchangeLengthPrefixedPackets() throws Exception {
    int pa = freePort(), pb = freePort();
    List<String> atA = new ArrayList<>(), atB = new ArrayList<>();
    StreamSession a = new StreamSession(null, null, transport(pa, pb, atA));
    StreamSession b = new StreamSession(null, null, transport(pb, pa, atB));
    a.setActive(true);
    b.setActive(true);
    // A session that is already active refuses a second activation.
    assertThrows(ProtocolException.class, () -> a.setActive(true));
    try {
      // atB is expected to hold only pong, so the earlier lost packet never reaches b's handler in
      // this exchange.
      a.write("lost".getBytes());
      b.write("ping".getBytes());
      a.dispatchEvents(true, false);
      a.write("pong".getBytes());
      b.dispatchEvents(true, false);
      assertEquals(List.of("ping@" + pb), atA);
      assertEquals(List.of("pong@" + pa), atB);
    } finally {
      a.abort();
      b.abort();
    }
  }

  @Test
  void reassemblesAPacketSplitAcrossDatagramsAndKeepsTheTail() {
    List<String> got = new ArrayList<>();
    StreamSession s = new StreamSession(null, null, transport(0, 9, got));
    // The prefix 0,5 announces 5 bytes but only 2 arrive, so nothing is delivered yet.
    s.writeBytes(new byte[] { 0, 5, 'h', 'e' }, false);
    assertTrue(got.isEmpty());
    // llo completes hello; the following 0,2,'o' starts a 2-byte packet that stays buffered until
    // k arrives, giving ok. Bytes fed through writeBytes carry port 0.
    s.writeBytes(new byte[] { 'l', 'l', 'o', 0, 2, 'o' }, false);
    s.writeBytes(new byte[] { 'k' }, false);
    assertEquals(List.of("hello@0", "ok@0"), got);
  }

  @Test
  void eachPacketOfADatagramComesAtOnceWithItsSendersPortAndQuicLengthsAreExact() throws Exception {
    int pa = freePort();
    List<String> got = new ArrayList<>();
    StreamSession a = new StreamSession(null, null, transport(pa, freePort(), got));
    try (DatagramSocket peer = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
      a.write("x".getBytes());
      // Two framed packets in one datagram are delivered separately, each with the peer socket's
      // port.
      byte[] two = {0, 2, 'h', 'i', 0, 2, 'y', 'o'};
      peer.send(new DatagramPacket(two, two.length, InetAddress.getLoopbackAddress(), pa));
      a.dispatchEvents(true, true);
      assertEquals(List.of("hi@" + peer.getLocalPort(), "yo@" + peer.getLocalPort()), got);
    } finally {
      a.abort();
    }
    InitialPacket packet = new InitialPacket(1);
    packet.destinationConnectionId = new byte[8];
    PacketBuffer buffer = new PacketBuffer();
    // The written packet comes to exactly 81 bytes, the first PacketContext argument.
    packet.write(buffer, new PacketContext(81, 0));
    assertEquals(81, buffer.toByteArray().length);
    PacketBuffer frames = new PacketBuffer(new byte[] {4, 0, 1}); // STREAM id 4, LEN 0; then PING
    StreamData stream = new StreamData();
    // With the length bit of 0x0a set, read takes id 4 and length 0, leaving data empty and the
    // PING byte still unread.
    stream.flags = 0x0a;
    stream.read(frames);
    assertEquals(0, stream.data.length);
    assertEquals(1, frames.readByte());
  }
}
