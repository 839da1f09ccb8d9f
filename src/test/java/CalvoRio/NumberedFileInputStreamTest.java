/*
 * Tests NumberedFileInputStream. A path with ? placeholders is read as one stream made of the
 * files numbered from 00 upward, stopping at the first number with no file. A plain path that does
 * not exist fails when the stream is constructed, with a coded error.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NumberedFileInputStreamTest {
   @TempDir
   Path dir;

   @Test
   void readsNumberedSeriesAsOneStreamUntilFirstMissingFile() throws Exception {
      Files.writeString(dir.resolve("part00.txt"), "ab");
      Files.writeString(dir.resolve("part01.txt"), "cd");
      // Number 02 has no file, so reading stops after part01 and this file's xx never appears.
      Files.writeString(dir.resolve("part03.txt"), "xx");
      try (InputStream in = new NumberedFileInputStream(dir.resolve("part??.txt").toString())) {
         assertEquals("abcd", new String(in.readAllBytes(), StandardCharsets.US_ASCII));
      }
   }

   @Test
   void missingSingleFileIsCodedIoError() {
      String path = dir.resolve("none.txt").toString();
      // The failure comes from the constructor itself, before any read.
      ExceptionMessages e = assertThrows(ExceptionMessages.class, () -> new NumberedFileInputStream(path));
      assertEquals(4, e.getCode());
      assertTrue(e.getMessage().contains("does not exist"));
   }
}
