/*
 * Writes delimited records with TextFileWriter and reads the file back with a second instance. It
 * covers quoting, line endings, the header, write modes and comment lines. Each record is written
 * as beginWrite, then setValue by header name, then endWrite, and close finishes the file. Reading
 * loads a stream and steps with skipLine and readLine, after which getValue reads fields of the
 * current line.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Delimited records written to a file with TextFileWriter and read back.
 */
class TextFileWriterTest {
   @TempDir
   Path dir;

   @Test
   void writesRecordsWithAHeaderAndReadsThemBack() throws Exception {
      Path file = dir.resolve("t.csv");
      TextFileWriter writer = new TextFileWriter();
      writer.setPath(file.toString());
      // LF ends every line with a single \n, which the expected text relies on.
      writer.setEolName("LF");
      writer.setHeader("Id,Name");
      writer.writeHeader();
      writer.beginWrite();
      writer.setValue("Id", "1");
      // The comma, quotes and newline force quoting: the field is wrapped in quotes and each inner
      // quote doubled.
      writer.setValue("Name", "a,\"b\"\nc");
      writer.endWrite();
      writer.beginWrite();
      writer.setValue("Id", "2");
      // Name is left unset in this record and is written empty, giving 2 followed by a bare comma.
      writer.endWrite();
      writer.close();
      assertEquals("Id,Name\n1,\"a,\"\"b\"\"\nc\"\n2,\n", new String(Files.readAllBytes(file), "UTF-8"));

      TextFileWriter reader = new TextFileWriter();
      reader.setHeader("Id,Name");
      try (FileInputStream in = new FileInputStream(file.toFile())) {
         reader.load(in);
      }
      // Passes the header line. The first record spans two physical lines because of its quoted
      // newline, yet readLine returns it whole.
      reader.skipLine();
      assertEquals("1,\"a,\"\"b\"\"\nc\"", reader.readLine());
      // getValue removes the outer quotes and undoubles the inner ones.
      assertEquals("a,\"b\"\nc", reader.getValue("Name"));
      assertEquals("2", reader.readLine().substring(0, 1));
      // After the last record readLine returns null.
      assertNull(reader.readLine());
   }

   /**
    * Enum names are checked; CREATE refuses an existing file, APPEND adds to it; comment lines
    * are skipped when reading.
    */
   @Test
   void modesAndCommentsFollowTheSettings() throws Exception {
      TextFileWriter writer = new TextFileWriter();
      // An unknown mode name is reported through a WrappedException whose cause carries the
      // message.
      assertTrue(assertThrows(WrappedException.class, () -> writer.setModeName("SOMETIMES")).getCause().getMessage().contains("'SOMETIMES' is invalid"));
      Path file = dir.resolve("m.txt");
      Files.write(file, "# old\n".getBytes("UTF-8"));
      writer.setPath(file.toString());
      writer.setValue("x", "1");
      writer.endWrite();
      // With no mode set, close fails on the file that already exists. Setting append lets the
      // next close write the record after the old line.
      assertThrows(WrappedException.class, writer::close);
      writer.setModeName("append");
      writer.close();
      TextFileWriter reader = new TextFileWriter();
      reader.setComment("#");
      reader.load(new FileInputStream(file.toFile()));
      // With # as comment marker the old line is skipped, so the first line read is the appended
      // 1.
      assertEquals("1", reader.readLine());
   }
}
