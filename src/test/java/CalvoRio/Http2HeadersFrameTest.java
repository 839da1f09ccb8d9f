/*
 * Exercises HPACK header coding in Http2HeadersFrame. Request examples from RFC 7541 decode
 * against a fresh connection's dynamic table, integers are coded with a prefix, and a HEADERS
 * frame serialized from a stream's pending headers parses back with its flags. Each decode uses
 * its own connection, because decoding a literal with indexing adds an entry to that connection's
 * decoder table.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;
import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class Http2HeadersFrameTest {
  private static byte[] hex(String s) {
    return HexFormat.of().parseHex(s.replace(" ", ""));
  }

  /**
   * Renders headers as name=value; pairs, so a whole list can be compared as one string.
   */
  private static String text(Vector headers) {
    StringBuilder sb = new StringBuilder();
    for (Object h : headers) {
      sb.append(((HeaderField) h).getName()).append('=').append(((HeaderField) h).getValue()).append(';');
    }
    return sb.toString();
  }

  @Test
  void rfc7541RequestExamplesDecode() {
    String expected = ":method=GET;:scheme=http;:path=/;:authority=www.example.com;";
    Http2Stream plain = new Http2Stream(new Http2Connection("", null));
    byte[] c31 = hex("8286 8441 0f77 7777 2e65 7861 6d70 6c65 2e63 6f6d");
    assertEquals(expected, text(Http2HeadersFrame.decodeHeaders(c31, 0, c31.length, plain)));
    // Index 62 is the first dynamic-table slot after the 61 static entries, so the authority
    // literal was added there.
    assertEquals(":authority", plain.getConnection().getDecoderTable().get(62).getName());

    Http2Stream huffman = new Http2Stream(new Http2Connection("", null));
    byte[] c41 = hex("8286 8441 8cf1 e3c2 e5f2 3a6b a0ab 90f4 ff");
    assertEquals(expected, text(Http2HeadersFrame.decodeHeaders(c41, 0, c41.length, huffman)));

    // 1337 with a 5-bit prefix works out as follows. The prefix fills to 31 (0x1f). 1337 - 31 =
    // 1306, and 1306 % 128 = 26 plus the continuation bit gives 0x9a. Then 1306 / 128 = 10 gives
    // 0x0a.
    assertArrayEquals(hex("1f9a0a"), Http2HeadersFrame.encodeInteger(1337, 5));
    assertEquals(1337, Http2HeadersFrame.decodeInteger(new ByteBuffer2(hex("1f9a0a")), 5));
  }

  @Test
  void headersFrameRoundTripsWithEndStreamAndNeverIndexedFields() {
    // This connection is built with "authorization" as its first argument, and the serialized
    // authorization field comes out with the never-indexed prefix checked below.
    Http2Stream sender = new Http2Stream(new Http2Connection("authorization", null));
    sender.pendingHeaders.add(new HeaderField(":method", "GET"));
    sender.pendingHeaders.add(new HeaderField("authorization", "secret"));
    sender.pendingHeaders.add(new HeaderField("x-custom", "v"));
    Http2HeadersFrame frame = new Http2HeadersFrame(sender);
    frame.setStreamId(1);
    frame.markEndHeaders();
    byte[] bytes = frame.serialize();
    // after the 9-byte frame header: 82 (indexed :method GET), then 0001 + index 23 (authorization)
    assertEquals(0x82, bytes[9] & 0xFF);
    // Index 23 does not fit the 4-bit prefix, so the prefix is filled to 15, giving 0x1F, and the
    // remainder 8 follows in the next byte.
    assertEquals(0x1F, bytes[10] & 0xFF);

    // The reading side starts with an empty table and still gets all three fields, because the
    // indexed entry is static and the others are literals.
    Http2HeadersFrame read = new Http2HeadersFrame(new Http2Stream(new Http2Connection("", null)));
    read.parse(bytes);
    assertTrue(read.isEndStream());
    assertTrue(read.isEndHeaders());
    assertEquals(":method=GET;authorization=secret;x-custom=v;", text(read.getHeaders()));
  }
}
