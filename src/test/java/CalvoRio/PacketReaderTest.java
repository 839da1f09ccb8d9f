/*
 * Tests that PacketReader buffers written bytes and returns a Packet only once a whole one has
 * arrived, and null otherwise. The first header byte is the type, and the header's last two bytes
 * give the total length, header included. For 4, 1, 0, 6 that is 6 bytes, so the packet carries a
 * and b.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class PacketReaderTest {
  @Test
  void cutsWholePacketsOffTheStreamAndWaitsForTheRest() throws Exception {
    PacketReader r = new PacketReader(new ByteProcessor());
    byte[] stream = { 4, 1, 0, 6, 'a', 'b', 18, 1, 0, 5, 'c' };
    r.write(stream, 0, 3);
    // Three bytes do not complete the four-byte header.
    assertNull(r.readPacket());
    // Bytes 3 to 7 complete the first packet and leave 18, 1 of the next one buffered.
    r.write(stream, 3, 5);
    Packet p = r.readPacket();
    assertEquals(4, p.type);
    assertArrayEquals(new byte[] { 4, 1, 0, 6, 'a', 'b' }, p.data);
    assertNull(r.readPacket());
    r.write(stream, 8, 3);
    // The remaining 0, 5, c completes the five-byte second packet.
    assertEquals(18, r.readPacket().type);
    assertNull(r.readPacket());
  }

  @Test
  void refusesALengthAboveTheMaximumOrBelowTheHeader() {
    PacketReader r = new PacketReader(new ByteProcessor());
    r.setMaxLength(8);
    // A length of 9 exceeds the maximum of 8 and is refused at read time.
    r.write(new byte[] { 4, 1, 0, 9 }, 0, 4);
    assertThrows(Exception.class, r::readPacket);
    PacketReader s = new PacketReader(new ByteProcessor());
    // A length of 2 is shorter than the four-byte header itself.
    s.write(new byte[] { 4, 1, 0, 2 }, 0, 4);
    assertThrows(Exception.class, s::readPacket);
  }
}
