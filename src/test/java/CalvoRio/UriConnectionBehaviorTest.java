/*
 * Drives a UriConnectionBehavior subclass over file: URIs that point at a JUnit temporary folder,
 * checking what the TestConnectionBehavior property selects. The apply helper builds a
 * SQLite-backed ConnectionContext and stores the URI and the optional behavior as connection
 * properties. It then puts the context under the key connection in a ParseContext and runs a fresh
 * FileUriTest through an OperationContext. The subclass records the folder's entry names and the
 * first file's text in its seen list, which the tests inspect afterwards.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cdata.sql.DriverException;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A connection test chosen by TestConnectionBehavior, over file: URIs.
 */
class UriConnectionBehaviorTest {
   @TempDir
   Path dir;

   /**
    * A test of a file: URI connection: lists the folder the URI property names and reads its
    * first file, as a URI-based source would.
    */
   static class FileUriTest extends UriConnectionBehavior {
      /**
       * Holds the sorted entry names followed by the first file's text, so a single list
       * comparison checks both the listing and the read.
       */
      final List<String> seen = new ArrayList<String>();

      @Override
      protected void listOrReadFiles() throws EvaluationException {
         // The URI comes from the property set in apply; new File(URI) accepts only absolute file:
         // URIs, which dir.toUri() produces.
         String uri = connection.getConnectionProperty("URI");
         File folder = new File(URI.create(uri));
         // A path that does not exist, such as the none folder in the second test, fails here with
         // the must-exist error before File.list is reached.
         if (!folder.isDirectory()) {
            throw mustExistError(uri, "directory", null);
         }
         String[] names = folder.list();
         // Sorting removes any dependence on file system order, so a.txt comes first and names[0]
         // is the file read below.
         java.util.Arrays.sort(names);
         seen.addAll(java.util.Arrays.asList(names));
         try {
            // Reads the first sorted entry as UTF-8; the folder needs at least one entry for
            // names[0] to exist.
            seen.add(new String(Files.readAllBytes(new File(folder, names[0]).toPath()), "UTF-8"));
         } catch (java.io.IOException e) {
            // I/O failures are rethrown as an EvaluationException tagged uri, with the cause kept.
            throw new EvaluationException("uri", e.getMessage(), e);
         }
      }
   }

   /**
    * A null behavior leaves the property unset, so the base class falls back to its default
    * behavior.
    */
   private FileUriTest apply(String behavior, String uri) throws Exception {
      ConnectionContext conn = SqliteConnection.context(dir.resolve("unused.db"));
      conn.setConnectionProperty("URI", uri);
      if (behavior != null) {
         conn.setConnectionProperty(UriConnectionBehavior.PROPERTY_NAME, behavior);
      }
      ParseContext context = new ParseContext();
      // The context travels under the key connection inside the ParseContext that the
      // OperationContext hands to test.apply.
      context.objects.put("connection", conn);
      FileUriTest test = new FileUriTest();
      // An empty anonymous ScriptOperation is enough for the operation slot.
      test.apply(new OperationContext(context, new ScriptOperation() {
      }));
      return test;
   }

   @Test
   void theDefaultBehaviorListsAndReadsFiles() throws Exception {
      Files.write(dir.resolve("a.txt"), "first".getBytes("UTF-8"));
      Files.write(dir.resolve("b.txt"), "second".getBytes("UTF-8"));
      FileUriTest test = apply(null, dir.toUri().toString());
      // Expects the two sorted names, then the text of a.txt.
      assertEquals(List.of("a.txt", "b.txt", "first"), test.seen);
   }

   /**
    * An unknown value lists the five accepted ones; an accepted one the subclass does not
    * implement is not supported; a missing folder gives the must-exist error.
    */
   @Test
   void behaviorsOutsideTheImplementedOnesAreErrors() throws Exception {
      DriverException e = assertThrows(DriverException.class, () -> apply("bogus", dir.toUri().toString()));
      assertEquals(327683, e.code());
      assertEquals("Invalid value provided for connection property TestConnectionBehavior. Possible values: [LIST_OR_READ_FILES, READ_FILE, LIST_FILES, NO_OPERATION, AUTHENTICATE]", e.getMessage());
      // READ_FILE is one of the accepted values, but FileUriTest overrides only listOrReadFiles,
      // so the base class reports it as unsupported.
      assertEquals("READ_FILE is not supported.", assertThrows(DriverException.class, () -> apply("READ_FILE", dir.toUri().toString())).getMessage());
      // The none folder does not exist, so isDirectory fails and mustExistError is thrown; the
      // caller receives it as a DriverException with this code.
      assertEquals(524290, assertThrows(DriverException.class, () -> apply(null, dir.resolve("none").toUri().toString())).code());
   }
}
