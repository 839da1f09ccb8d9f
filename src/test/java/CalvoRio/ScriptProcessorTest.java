/*
 * Exercises ScriptProcessor: parsing script text or files, executing them in a ParseContext whose
 * pushed items and printed output the tests inspect, and rendering a parsed script as a page or a
 * Java class. The static run helpers are also used by the CreateSchema and script-source tests to
 * run a one-off script against a prepared context. An operation named in api:call is registered
 * with ModuleRegistry before the script that calls it runs.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Scripts parsed by ScriptProcessor and run, or rendered, through their root keyword.
 */
class ScriptProcessorTest {

   static ParseContext run(String script) throws Exception {
      return run(script, new ParseContext());
   }

   /**
    * Parses the script text and runs it in the context.
    */
   static ParseContext run(String script, ParseContext context) throws Exception {
      ScriptProcessor processor = new ScriptProcessor(null);
      // The script text is given directly, so no file is read, and the last two arguments are
      // null.
      processor.parseSource("test", "test.rsb", script, null, null);
      processor.execute(context);
      return context;
   }

   @Test
   void setAndPushEmitTheItem() throws Exception {
      ParseContext context = run("<api:set attr=\"a\" value=\"x\"/><api:push/>");
      assertEquals(1, context.pushed.size());
      assertEquals("x", context.pushed.get(0).getValue("a", -1));
   }

   /**
    * Text outside keywords prints with its expressions evaluated; whitespace after the last text
    * is dropped up to its last line break.
    */
   @Test
   void textPrintsWithFormattedAttributes() throws Exception {
      // startswith(x,yes,no) prints yes because xyz begins with x.
      assertEquals("Hello yes", run("<api:set attr=\"a\" value=\"xyz\"/>Hello [a | startswith(x,yes,no)]\r\n").out.toString());
      // [tag#] prints 2 once tag#2 is set, [tag#2] prints its value, and a backslash keeps [x] as
      // literal text.
      assertEquals("2 b [x]", run("<api:set attr=\"tag#2\" value=\"b\"/>[tag#] [tag#2] \\[x]").out.toString());
      // The p tags are dropped, while the processing instruction and DOCTYPE inside them print as
      // written.
      assertEquals("a<?x?>b<!DOCTYPE y>c", run("<p>a<?x?>b<!DOCTYPE y>c</p>").out.toString());
   }

   @Test
   void malformedScriptsGiveParseErrors() {
      // An unclosed tag and an unknown api keyword both fail with code rsb:parse. A path that does
      // not exist fails on parse with a message saying so.
      EvaluationException e = assertThrows(EvaluationException.class, () -> run("<api:set attr=\"a\""));
      assertEquals("rsb:parse", e.getCode());
      assertEquals("rsb:parse", assertThrows(EvaluationException.class, () -> run("<api:bogus/>")).getCode());
      assertTrue(assertThrows(EvaluationException.class, () -> new ScriptProcessor("/no/such.rsb").parse()).getMessage().contains("does not exist"));
   }

   /**
    * A script section with a method runs only for that method; the rest of the file always runs.
    */
   @Test
   void scriptSectionsRunForTheirMethod(@TempDir Path dir) throws Exception {
      Path file = dir.resolve("t.rsd");
      // The set of n to 1 sits outside the sections. With POST, only the POST section runs and
      // sets n to 2, so a single item is pushed.
      Files.write(file, ("<api:script xmlns:api=\"http://apiscript.com/ns?v1\">\r\n  <api:set attr=\"n\" value=\"1\"/>\r\n"
         + "  <api:script method=\"GET\"><api:push/></api:script>\r\n  <api:script method=\"POST\"><api:set attr=\"n\" value=\"2\"/><api:push/></api:script>\r\n</api:script>").getBytes("UTF-8"));
      ScriptProcessor processor = new ScriptProcessor(file.toString());
      processor.parse();
      ParseContext context = new ParseContext();
      context.method = "POST";
      processor.execute(context);
      assertEquals(1, context.pushed.size());
      assertEquals("2", context.pushed.get(0).getValue("n", -1));
   }

   /**
    * <api:call op> runs a registered operation and runs its body once per pushed item.
    */
   @Test
   void callRunsTheOperationForEachItem() throws Exception {
      // The operation pushes two items, each id being the prefix input plus 1 or 2. The call's
      // api:push body runs for each, so the context receives p1 and p2.
      ModuleRegistry.register("testTwoItems", () -> new ScriptOperation() {
         public void execute(OperationContext request) throws EvaluationException {
            for (int i = 1; i <= 2; i++) {
               request.setOutput("id", request.getInput("prefix") + i);
               request.push();
            }
         }
      });
      ParseContext context = run("<api:set attr=\"prefix\" value=\"p\"/><api:call op=\"testTwoItems\"><api:push/></api:call>");
      assertEquals(2, context.pushed.size());
      assertEquals("p2", context.pushed.get(1).getValue("id", -1));
   }

   @Test
   void renderingWritesTheGeneratedPage() throws Exception {
      ScriptProcessor processor = new ScriptProcessor(null);
      processor.parseSource("page", "page.rsb", "<api:set attr=\"a\" value=\"x\"/>Hi [a]", null, null);
      Hashtable<String, String> options = new Hashtable<String, String>();
      // The rtk option appears as the key passed to the generated page's context constructor.
      options.put("rtk", "KEY");
      JspOutputWriter jsp = new JspOutputWriter(options);
      processor.renderTo(jsp, "pages/page.rsb");
      assertTrue(jsp.toString().contains("ctx = new RSBContext(application, request, response, \"KEY\");"));
      assertTrue(jsp.toString().contains("ctx.print(\"Hi [a]\");"));
      ScriptOutputWriter java = new ScriptOutputWriter(null);
      processor.renderTo(java, "pages/page.rsb");
      // The generated class is named page, after the file page.rsb.
      assertTrue(java.toString().contains("public class page extends RSBRootKeyWord implements RSBLocalExecutable {"));
      // A plain OutputWriter cannot render the script, so renderTo throws an EvaluationException.
      assertThrows(EvaluationException.class, () -> processor.renderTo(new OutputWriter(null), "page.rsb"));
   }
}
