/*
 * Tests several InputStream helpers over temporary files and in-memory arrays. The helpers are a
 * stream that reads others one after another, a window onto a file, line-ending normalization with
 * push-back, a growable byte-buffer stream, and a charset decoder fed in pieces.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InputStreamHelpersTest {
   @TempDir
   Path dir;

   private static InputStream in(String s) {
      return new ByteArrayInputStream(s.getBytes(StandardCharsets.US_ASCII));
   }

   @Test
   void concatenatedReadsStreamsInTurnByByteAndBlock() throws Exception {
      Files.writeString(dir.resolve("data00"), "abc");
      Files.writeString(dir.resolve("data01"), "defgh");
      try (InputStream a = Files.newInputStream(dir.resolve("data00"));
            InputStream b = Files.newInputStream(dir.resolve("data01"))) {
         // The empty middle stream must be passed over without ending the whole stream.
         ConcatenatedInputStream s = new ConcatenatedInputStream(a, in(""), b);
         assertEquals('a', s.read());
         byte[] buf = new byte[6];
         // The block read takes bc from the first file and defg from the second, crossing the
         // empty stream in one call.
         assertEquals(6, s.read(buf, 0, 6));
         assertEquals("bcdefg", new String(buf, StandardCharsets.US_ASCII));
         assertEquals('h', s.read());
         assertEquals(-1, s.read());
         assertEquals(-1, s.read(buf, 0, 1));
      }
      // A null part makes the read fail with IllegalStateException.
      assertThrows(IllegalStateException.class, () -> new ConcatenatedInputStream(in("x"), null).read(new byte[4]));
   }

   @Test
   void rangeReadsOnlyItsWindow() throws Exception {
      Path f = dir.resolve("r.bin");
      Files.writeString(f, "0123456789");
      try (RandomAccessSource src = new RandomAccessSource(f.toFile())) {
         // With offset 2 and length 5 the window covers bytes 2 to 6, that is 23456.
         RangeInputStream r = new RangeInputStream(src, 2, 5);
         assertEquals('2', r.read());
         byte[] buf = new byte[10];
         assertEquals(3, r.read(buf, 0, 3));
         assertEquals("345", new String(buf, 0, 3, StandardCharsets.US_ASCII));
         // The position counts from the window's start, and four bytes have been read so far.
         assertEquals(4, r.getPosition());
         // Only one byte is left in the window, so a request for 10 returns 1.
         assertEquals(1, r.read(buf, 0, 10));
         assertEquals('6', buf[0]);
         assertEquals(-1, r.read());
         assertEquals(-1, r.read(buf, 0, 10));
      }
   }

   @Test
   void rangeWithSeekOnReadStillAdvancesAndStops() throws Exception {
      Path f = dir.resolve("s.bin");
      Files.writeString(f, "0123456789");
      try (RandomAccessSource src = new RandomAccessSource(f.toFile())) {
         // The window is 789. Skip moves past 7, the rest reads 89, and the position ends at the
         // window's end, 3.
         RangeInputStream r = new RangeInputStream(src, 7, 3);
         r.setSeekOnRead(true);
         assertEquals(1, r.skip(1));
         assertEquals("89", new String(r.readAllBytes(), StandardCharsets.US_ASCII));
         assertEquals(3, r.getPosition());
      }
   }

   @Test
   void lineNormalizingTurnsBareLfIntoCrLfAndUnreads() throws Exception {
      // The true flag turns on normalization; the one-argument form below leaves line endings
      // alone.
      LineNormalizingInputStream s = new LineNormalizingInputStream(in("a\nb\r\nc"), true);
      assertEquals('a', s.read());
      // Unread bytes come out before the rest of the stream. The bare LF after them then becomes
      // CR LF, while the existing CR LF is not doubled.
      s.unread("xy".getBytes(StandardCharsets.US_ASCII));
      assertEquals("xy\r\nb\r\nc", new String(s.readAllBytes(), StandardCharsets.US_ASCII));
      assertEquals(-1, s.read());
      LineNormalizingInputStream plain = new LineNormalizingInputStream(in("a\nb"));
      assertEquals("a\nb", new String(plain.readAllBytes(), StandardCharsets.US_ASCII));
   }

   @Test
   void byteBufferStreamReadsAppendedBytesAndDiscardsReadOnes() throws Exception {
      ByteBufferInputStream s = new ByteBufferInputStream();
      s.append("abcd".getBytes(StandardCharsets.US_ASCII));
      assertEquals('a', s.read());
      assertEquals('b', s.read());
      // Dropping the two bytes already read leaves cd, so 2 bytes are still available.
      s.discardReadBytes();
      assertEquals(2, s.available());
      // Offset 1 with length 2 appends only yz.
      s.append("xyz".getBytes(StandardCharsets.US_ASCII), 1, 2);
      assertEquals("cdyz", new String(s.readAllBytes(), StandardCharsets.US_ASCII));
      // Bytes appended after the stream reached its end can still be read.
      s.append(new byte[] {'q'});
      assertEquals('q', s.read());
   }

   @Test
   void aCrLfAtTheBufferEdgeStaysAndTheDecoderLeavesTheCallersBytesAlone() throws Exception {
      // 4094 + 3 = 4097 bytes, so the final LF lies just past the first 4096 bytes with its CR
      // just before it. Output equal to input shows that no extra CR is inserted across that edge.
      byte[] text = ("a".repeat(4094) + "\r\r\n").getBytes(StandardCharsets.US_ASCII);
      assertArrayEquals(text, new LineNormalizingInputStream(new ByteArrayInputStream(text), true).readAllBytes());
      // This is ab followed by the three-byte euro sign, five bytes in all.
      byte[] utf8 = "ab€".getBytes(StandardCharsets.UTF_8);
      StringBuilder out = new StringBuilder();
      CharsetTextDecoder d = new CharsetTextDecoder("utf-8", out::append);
      // The first call ends inside the euro sign, so the decoder has to hold its first two bytes
      // until the last one arrives.
      d.decodeBytes(utf8, 0, 4);
      d.decodeBytes(utf8, 4, 1);
      assertEquals("ab€", out.toString());
      // The input array is left as it was.
      assertArrayEquals("ab€".getBytes(StandardCharsets.UTF_8), utf8);
   }
}
