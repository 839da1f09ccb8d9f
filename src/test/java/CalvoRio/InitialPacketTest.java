/*
 * Writes a QUIC Initial packet with a connection ID, a token, a packet number and a short payload,
 * then checks its padding and first byte and reads it back. A second test checks the type bits for
 * version 2.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class InitialPacketTest {
  @Test
  void initialPacketIsPaddedAndReadsBack() {
    InitialPacket packet = new InitialPacket(1);
    packet.destinationConnectionId = new byte[] {1, 2, 3, 4, 5, 6, 7, 8};
    packet.setToken(new byte[] {(byte) 0xAB, (byte) 0xCD});
    packet.packetNumber = 7;
    packet.payload = new byte[] {6, 0, 0};
    PacketBuffer buffer = new PacketBuffer();
    // The context asks for 1200 bytes, so the three-byte payload is padded until the whole packet
    // reaches that length.
    packet.write(buffer, new PacketContext(1200, 0));
    byte[] bytes = buffer.toByteArray();
    assertEquals(1200, bytes.length);
    assertEquals(1200, packet.size);
    // 0xC0 is the long-header and fixed bits with Initial type 0. Its low bits are zero, which in
    // QUIC means a one-byte packet number, enough for 7.
    assertEquals(0xC0, bytes[0] & 0xFF);

    InitialPacket read = new InitialPacket(1);
    read.read(new PacketBuffer(bytes), new PacketContext(0, bytes.length));
    assertEquals(1200, read.size);
    assertEquals(7, read.packetNumber);
    assertEquals(1, read.version);
    assertTrue(read.toString().contains("Token(abcd)"), read.toString());
    // Only the first three payload bytes are compared, because padding follows them.
    assertArrayEquals(new byte[] {6, 0, 0}, java.util.Arrays.copyOf(read.payload, 3));
    // A context allowing only 100 bytes is shorter than the packet, so the read is rejected.
    assertThrows(ProtocolException.class,
        () -> new InitialPacket(1).read(new PacketBuffer(bytes), new PacketContext(0, 100)));
  }

  @Test
  void version2UsesItsOwnTypeBits() {
    PacketBuffer buffer = new PacketBuffer();
    new InitialPacket(0x6b3343cfL).write(buffer, new PacketContext(0, 0));
    byte[] bytes = buffer.toByteArray();
    // Version 2 codes Initial as type 1, which adds 0x10 to the first byte. The version itself
    // follows in bytes 1 to 4.
    assertEquals(0xD0, bytes[0] & 0xFF);
    assertEquals("6b3343cf", HexUtils.encode(java.util.Arrays.copyOfRange(bytes, 1, 5)).toLowerCase());
  }
}
