/*
 * Tests a growable byte buffer with string-like append, replace, length and parse operations. It
 * also tests an output stream that hands its buffered bytes to a callback in batches.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class ByteAccumulatorTest {
   @Test
   void appendsAndReplacesAsTheCodeHasIt() {
      ByteAccumulator a = new ByteAccumulator();
      a.appendString("hello");
      // Appends 2 bytes from offset 1, which is "yz".
      a.appendBytesRange("xyz".getBytes(StandardCharsets.US_ASCII), 1, 2);
      a.appendChar('!');
      a.appendInt(-4);
      assertEquals("helloyz!-4", a.toString());
      // Leaves only the 3 bytes that start at index 1 of the current content, "ell".
      a.appendRange(1, 3);
      assertEquals("ell", a.asString());
      ByteAccumulator other = new ByteAccumulator();
      other.setString("other");
      a.appendBuilder(other);
      assertTrue(a.equals("ellother"));
      a.setBytesRange(null, 0, 0);
      assertEquals(0, a.length());
   }

   @Test
   void lengthRulesComparisonsAndParsing() throws Exception {
      ByteAccumulator a = new ByteAccumulator();
      a.setString("ab");
      // Growing with setLength pads with spaces, while resize pads with zero bytes.
      a.setLength(4);
      assertEquals("ab  ", a.asString());
      a.resize(5);
      assertArrayEquals(new byte[] {'a', 'b', ' ', ' ', 0}, a.getBytes());
      // A prefix longer than the content leaves it unchanged, and charAt past the end gives 0.
      a.keepPrefix(9);
      assertEquals(5, a.length());
      assertEquals(0, a.charAt(7));
      // Only the first 5 bytes are compared. A 1-byte array does not match 5 bytes of content.
      assertTrue(a.matchesBytes(new byte[] {'a', 'b', ' ', ' ', 0, 'x'}, 5));
      assertFalse(a.matchesBytes(new byte[] {'a'}, 1));
      a.setString("-12ab");
      // toInt reads the leading signed digits and stops at the first letter.
      assertEquals(-12, a.toInt());
      assertArrayEquals("2ab".getBytes(StandardCharsets.US_ASCII), a.getBytesFrom(2));
      a.setString("aGk=");
      a.decodeBase64();
      assertEquals("hi", a.asString());
   }

   @Test
   void bufferingStreamHandsOverBatches() throws Exception {
      List<String> got = new ArrayList<>();
      OutputStream out = new BufferingOutputStream(b -> got.add(b.size() > 3 ? "#" + b.size() : b.asString()));
      out.write('a');
      out.write("xbcx".getBytes(StandardCharsets.US_ASCII), 1, 2);
      out.flush();
      // The second flush has nothing pending and makes no callback. close does make one, with an
      // empty batch.
      out.flush();
      out.write(new byte[131072]);
      out.close();
      assertEquals(List.of("abc", "#131072", ""), got);
   }
}
