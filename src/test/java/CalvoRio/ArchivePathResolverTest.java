/*
 * Writes small binary archives in the layout ArchivePathResolver reads. It then checks which
 * archive in a `*`-separated list holds a named entry.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Finding the archive of a `*`-separated list that holds an entry. */
class ArchivePathResolverTest {
  @TempDir Path dir;

  static void str(DataOutputStream o, String s) throws Exception {
    // DataOutputStream writes big-endian, so each string is a 4-byte length followed by its UTF-8
    // bytes.
    byte[] b = s.getBytes(StandardCharsets.UTF_8);
    o.writeInt(b.length);
    o.write(b);
  }

  static void entry(DataOutputStream o, String name, String... path) throws Exception {
    // An entry is its name, then the count of path parts, then each part as a string.
    str(o, name);
    o.writeInt(path.length);
    for (String p : path) str(o, p);
  }

  /** An archive: header with one info block, the root entry, then one record per name. */
  String archive(String file, String... names) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream o = new DataOutputStream(bytes);
    o.writeShort(1284);
    o.writeShort(6);
    o.writeShort(1); o.writeShort(2); o.write(new byte[2]);
    entry(o, "root");
    for (String n : names) {
      // Every name is written with the path t and x, which is the path the lookup with T/x@srv
      // relies on.
      entry(o, n, "t", "x");
      entry(o, n);
      o.writeShort(0); o.writeShort(0); o.writeShort(3); o.write(new byte[3]);
      o.write(new byte[16 + 1 + 4]);
      o.writeInt(1); o.writeShort(0); str(o, "named");
      o.writeInt(0);
      str(o, "blob1"); o.writeInt(0);
    }
    File f = dir.resolve(file).toFile();
    Files.write(f.toPath(), bytes.toByteArray());
    return f.getPath();
  }

  @Test
  void findsTheArchiveHoldingTheEntry() throws Exception {
    String a = archive("a.bin", "one"), b = archive("b.bin", "two", "Col");
    String list = a + "*" + b;
    // The entry was written as Col and is found as col, so names match regardless of case.
    assertEquals(b, ArchivePathResolver.resolvePath(list, "col"));
    assertEquals(b, ArchivePathResolver.resolvePathFor(list, "col", "T/x@srv"));
    // null comes back when no archive in the list holds the entry.
    assertNull(ArchivePathResolver.resolvePath(list, "none"));
    // With the DIR:: prefix, the path after it is returned even though that archive holds no entry
    // named none.
    assertEquals(a, ArchivePathResolver.resolvePath("DIR::" + a, "none"));
  }
}
