/*
 * Writes two empty module jars into a temporary folder, each with a manifest carrying a title, a
 * version and a company attribute. It then runs the rsbListConnectors script operation over that
 * folder and inspects the items it pushes. Items come back sorted by module name, with manifest
 * attributes copied to named values. An optional connector or assembly input narrows the list.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rsbListConnectors operation over module jars the test writes.
 */
class ConnectorListerTest {
   @TempDir
   Path dir;

   @BeforeEach
   void writeJars() throws Exception {
      // The names are written in reverse order so the first test can show the listing sorts csvops
      // before zipops.
      for (String name : new String[] { "rssbus.zipops", "rssbus.csvops" }) {
         Manifest manifest = new Manifest();
         manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
         manifest.getMainAttributes().put(Attributes.Name.SPECIFICATION_TITLE, name + " title");
         manifest.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_VERSION, "2.1");
         manifest.getMainAttributes().putValue("Company", "Acme");
         // The jar holds only its manifest; closing the stream at once finishes the file.
         new JarOutputStream(new FileOutputStream(dir.resolve(name + ".jar").toFile()), manifest).close();
      }
   }

   /**
    * Prepends any api:set inputs to a call whose api:push sends each listed item into
    * context.pushed; the environment is rooted at the temporary folder, so that is where the
    * modules are found.
    */
   private ParseContext list(String inputs) throws Exception {
      ParseContext context = new ParseContext();
      context.environment = new ScriptEnvironment(dir.toString());
      return ScriptProcessorTest.run(inputs + "<api:call op=\"rsbListConnectors\"><api:push/></api:call>", context);
   }

   @Test
   void listsTheModulesSortedWithTheirManifest() throws Exception {
      ParseContext context = list("");
      assertEquals(2, context.pushed.size());
      RsbItem first = context.pushed.get(0);
      assertEquals("rssbus.csvops", first.getValue("connector", -1));
      assertEquals("rssbus.csvops.jar", first.getValue("library", -1));
      assertEquals("rssbus.csvops title", first.getValue("Title", -1));
      assertEquals("2.1", first.getValue("Version", -1));
      assertEquals("Acme", first.getValue("Company", -1));
      // An attribute the manifest lacks, such as keywords, comes back as an empty string.
      assertEquals("", first.getValue("keywords", -1));
      assertEquals("rssbus.zipops", context.pushed.get(1).getValue("connector", -1));
   }

   /**
    * The connector filter matches the module name, or the prefix, the filter and ops; an
    * assembly lists that jar alone as external.
    */
   @Test
   void filtersSelectModules() throws Exception {
      // The filter value zip selects only the zipops module.
      ParseContext context = list("<api:set attr=\"connector\" value=\"zip\"/>");
      assertEquals(1, context.pushed.size());
      assertEquals("rssbus.zipops", context.pushed.get(0).getValue("connector", -1));
      // Naming one jar as the assembly lists that jar alone, reported with connector external.
      context = list("<api:set attr=\"assembly\" value=\"rssbus.csvops.jar\"/>");
      assertEquals(1, context.pushed.size());
      assertEquals("external", context.pushed.get(0).getValue("connector", -1));
      // a jar without a manifest is listed with no manifest values
      new JarOutputStream(new FileOutputStream(dir.resolve("plain.jar").toFile())).close();
      context = list("<api:set attr=\"assembly\" value=\"plain.jar\"/>");
      assertEquals(1, context.pushed.size());
      assertEquals("plain.jar", context.pushed.get(0).getValue("library", -1));
   }
}
