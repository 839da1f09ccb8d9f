/*
 * Round-trips wire encodings through PacketBuffer: variable-length integers, NEW_CONNECTION_ID and
 * STREAM frames, and a settings-style frame produced by PagingOptions. A frame's write emits its
 * type byte, but its read expects that byte to be consumed already. Each read test therefore takes
 * the type byte first.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class QuicAndHttp2FrameTest {
  /**
   * Turns each pair of hex digits into one byte; with an odd-length string the last digit is
   * dropped.
   */
  private static byte[] hex(String s) {
    byte[] b = new byte[s.length() / 2];
    for (int i = 0; i < b.length; i++) {
      b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
    }
    return b;
  }

  @Test
  void varintsFollowRfc9000() {
    PacketBuffer r = new PacketBuffer(hex("c2197c5eff14e88c9d7f3e7d7bbd2540254025"));
    // Each read advances past one encoded value, so the expected values follow the input in order.
    assertEquals(151288809941952652L, r.readVarInt());
    assertEquals(494878333L, r.readVarInt());
    assertEquals(15293L, r.readVarInt());
    assertEquals(37L, r.readVarInt());
    assertEquals(37L, r.readVarInt());
    PacketBuffer w = new PacketBuffer();
    w.writeVarInt(151288809941952652L);
    w.writeVarInt(494878333L);
    w.writeVarInt(15293L);
    w.writeVarInt(37L);
    // Only the first four values are written, and their bytes must match a fixed expected encoding
    // exactly.
    assertArrayEquals(hex("c2197c5eff14e88c9d7f3e7d7bbd25"), w.toByteArray());
    // A varint holds at most 62 bits, so 2^62 is one past the largest value and writing it throws.
    assertThrows(IllegalArgumentException.class, () -> w.writeVarInt(1L << 62));
  }

  @Test
  void newConnectionIdFrameRoundTrips() {
    NewConnectionIdFrame f = new NewConnectionIdFrame();
    f.sequenceNumber = 300;
    f.retirePriorTo = 2;
    f.connectionId = hex("0102030405");
    f.statelessResetToken = hex("00112233445566778899aabbccddeeff");
    PacketBuffer b = new PacketBuffer();
    f.write(b);
    PacketBuffer r = new PacketBuffer(b.toByteArray());
    // 24 is the NEW_CONNECTION_ID frame type; consuming it here leaves g.read starting at the
    // sequence number.
    assertEquals(24, r.readByte());
    NewConnectionIdFrame g = new NewConnectionIdFrame();
    g.read(r);
    assertEquals(300, g.sequenceNumber);
    assertEquals(2, g.retirePriorTo);
    assertArrayEquals(f.connectionId, g.connectionId);
    assertArrayEquals(f.statelessResetToken, g.statelessResetToken);
    // Nothing is left after the frame, so read consumes exactly what write produced.
    assertEquals(0, r.remaining());
  }

  private static StreamData readStream(byte[] bytes) {
    PacketBuffer r = new PacketBuffer(bytes);
    StreamData s = new StreamData();
    // The type byte holds the offset, length and fin bits, and read picks which fields to parse
    // from flags, so flags is set before read.
    s.flags = r.readByte();
    s.read(r);
    return s;
  }

  @Test
  void streamFrameWritesOnlyTheFieldsItsTypeAnnounces() {
    // An offset of 1000 and fin true set those bits in the type byte, so the reader parses the
    // offset and reports the stream finished.
    StreamData s = readStream(roundTrip(new StreamData(4, 1000, 3, hex("616263"), true)));
    assertEquals(4, s.streamId);
    assertEquals(1000, s.offset);
    assertArrayEquals(hex("616263"), s.data);
    assertTrue(s.isFinished());
    // Neither offset nor length announced: the data runs to the end.
    assertArrayEquals(hex("0804616263"), roundTrip(new StreamData(4, -1, -1, hex("616263"), false)));
    StreamData plain = new StreamData();
    plain.data = hex("6162");
    // A default StreamData writes stream id 0 and none of the optional fields.
    assertArrayEquals(hex("08006162"), roundTrip(plain));
    assertArrayEquals(hex("6162"), readStream(hex("08006162")).data);
  }

  private static byte[] roundTrip(StreamData s) {
    PacketBuffer b = new PacketBuffer();
    s.write(b);
    return b.toByteArray();
  }

  @Test
  void settingsValuesRoundTripAndUnsetOnesStayUnset() {
    PagingOptions p = new PagingOptions();
    p.setRowCount(7);
    p.setColumnCount(70000);
    p.setFlag();
    byte[] frame = p.serialize();
    // 9-byte header: length 12, type 4, flag 1, stream 0; then tag 3 and tag 4 with their ints.
    assertArrayEquals(hex("00000c040100000000000300000007000400011170"), frame);
    PagingOptions q = new PagingOptions();
    q.deserialize(frame);
    assertEquals(7, q.getRowCount());
    assertEquals(70000, q.getColumnCount());
    assertTrue(q.isFlagSet());
    assertEquals(-1, q.getOffset());
    assertEquals(-1, q.getTimeoutSeconds());
    // A frame cut short inside its header is rejected.
    assertThrows(IllegalArgumentException.class, () -> q.deserialize(hex("00000c0401")));
  }
}
