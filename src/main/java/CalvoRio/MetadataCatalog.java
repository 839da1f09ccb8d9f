package CalvoRio;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The catalogs the program embeds: the classpath resource CalvoRio/&lt;name&gt;.catalog, one row a
 * line, its columns separated by tabs. None is shipped with this part of the program, so open
 * gives null unless the program adds one.
 */
public final class MetadataCatalog {
   private MetadataCatalog() {
   }

   public static DataRows open(String name) {
      InputStream in = MetadataCatalog.class.getResourceAsStream(name + ".catalog");
      if (in == null) {
         return null;
      }
      List<String[]> rows = new ArrayList<>();
      try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
         for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            rows.add(line.split("\t", -1));
         }
      } catch (IOException e) {
         ErrorLogger.log(e);
         return null;
      }
      return new DataRows(rows);
   }
}
