/*
 * Tests the CreateSchema operation over a SQLite database holding a table Orders and a view
 * OpenOrders over it. Before each test, the database is built with plain JDBC and wrapped in a
 * connection context and an ExecModel engine. The engine is then set as the context's default data
 * access and connected. The script finds the context among the parse context's objects under the
 * name connection. The generated script comes back base64-encoded in the pushed item's filedata,
 * or is written to disk when FileName is set, and is read back by ScriptDataAccess and by the
 * script parser.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The CreateSchema operation, called from a script over the SQLite source.
 */
class SchemaFileGeneratorTest {
   @TempDir
   Path dir;
   private ConnectionContext conn;
   private ExecModel engine;

   @BeforeEach
   void open() throws Exception {
      // The table and view are created through a separate JDBC connection, which is closed before
      // the engine opens the same file.
      try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + dir.resolve("s.db")); Statement s = c.createStatement()) {
         s.executeUpdate("CREATE TABLE Orders (Id int PRIMARY KEY NOT NULL, Name varchar(50))");
         s.executeUpdate("CREATE VIEW OpenOrders AS SELECT * FROM Orders");
      }
      conn = SqliteConnection.context(dir.resolve("s.db"));
      engine = new ExecModel(conn, new SQLiteDataAccess(conn));
      // One context serves both the SQLite access object and the engine wrapped around it.
      conn.setDefaultDataAccess(engine);
      engine.connect();
   }

   @AfterEach
   void close() throws Exception {
      // The engine is disconnected after every test, closing its connection to the file in the
      // temporary folder.
      engine.disconnect();
   }

   /**
    * Puts the given api:set lines before a CreateSchema call that pushes its result, then runs the
    * script with the connection context registered.
    */
   private ParseContext createSchema(String inputs) throws Exception {
      ParseContext context = new ParseContext();
      context.objects.put("connection", conn);
      return ScriptProcessorTest.run(inputs + "<api:call op=\"CreateSchema\"><api:push/></api:call>", context);
   }

   /**
    * The .rsd of a table: its info block with one attr per column (padded to a common width), then
    * a script section per operation given; a script source reads its columns back.
    */
   @Test
   void writesTheScriptOfATable() throws Exception {
      ParseContext context = createSchema("<api:set attr=\"TableName\" value=\"Orders\"/><api:set attr=\"GetOp\" value=\"g\"/><api:set attr=\"PostOp\" value=\"p\"/>");
      // The pushed item reports success and carries the generated script in filedata.
      assertEquals("success", context.pushed.get(0).getValue("result", -1));
      String text = StringUtil2.base64Decode((String)context.pushed.get(0).getValue("filedata", -1));
      // Name has no key or precision and Id has no isnullable, so blanks hold their places. Each
      // operation given as GetOp or PostOp gets its own section calling that operation.
      assertEquals("<api:script xmlns:api=\"http://apiscript.com/ns?v1\" xmlns:xs=\"http://www.cdata.com/ns/rsbscript/2\" xmlns:other=\"http://apiscript.com/ns?v1\">\r\n"
         + "  <api:info title=\"Orders\" description=\"\" other:version=\"20\">\r\n"
         + "    <attr   name=\"Id\"     xs:type=\"int\"      key=\"true\"   columnsize=\"2000000000\"   precision=\"2000000000\"   readonly=\"false\"   description=\"\"                       />\r\n"
         + "    <attr   name=\"Name\"   xs:type=\"string\"                columnsize=\"50\"                                    readonly=\"false\"   description=\"\"   isnullable=\"true\"   />\r\n"
         + "  </api:info>\r\n\r\n"
         + "\r\n  <api:script method=\"GET\">\r\n    <api:call op=\"g\">\r\n      <api:push/>\r\n    </api:call>\r\n  </api:script>\r\n"
         + "\r\n  <api:script method=\"POST\">\r\n    <api:call op=\"p\">\r\n      <api:push/>\r\n    </api:call>\r\n  </api:script>\r\n"
         + "</api:script>", text);
      // A script source reads the columns back from the file.
      Files.write(dir.resolve("Orders.rsd"), text.getBytes("UTF-8"));
      // Location points the script source at the folder now holding Orders.rsd.
      conn.setConnectionProperty("Location", dir.toString());
      cdata.sql.ColumnInfo[] columns = new ScriptDataAccess(conn).getColumns(null, null, "Orders", null);
      // Reads back each column's name and its key, type, size and nullability: Id is an int key,
      // and Name has size 50 and is nullable, as in the CREATE TABLE.
      assertEquals("Id int key, Name 50 nullable", columns[0].getColumnName() + " " + SqlHelper.typeName(columns[0].getDataType())
         + (columns[0].getIsKey() ? " key" : "") + ", " + columns[1].getColumnName() + " " + columns[1].getColumnSize()
         + (columns[1].getIsNullable() ? " nullable" : ""));
   }

   /**
    * A view gets only its GET section and no readonly; rsdattr: inputs become api:set lines.
    */
   @Test
   void aViewGetsOnlyItsGetSection() throws Exception {
      // Both GetOp and PostOp are given, yet the view's file gets only GET. An input named
      // rsdattr:x becomes an api:set of x, and the quote in a value is written back as &quot;.
      ParseContext context = createSchema("<api:set attr=\"TableName\" value=\"OpenOrders\"/><api:set attr=\"GetOp\" value=\"g\"/><api:set attr=\"PostOp\" value=\"p\"/>"
         + "<api:set attr=\"rsdattr:uri\" value=\"file:///x\"/><api:set attr=\"rsdattr:q\" value=\"a&quot;b\"/>");
      String text = StringUtil2.base64Decode((String)context.pushed.get(0).getValue("filedata", -1));
      assertTrue(text.contains("method=\"GET\"") && !text.contains("method=\"POST\"") && !text.contains("readonly"));
      assertTrue(text.contains("  <api:set attr=\"uri\" value=\"file:///x\" />\r\n"));
      assertTrue(text.contains("  <api:set attr=\"q\" value=\"a&quot;b\" />\r\n"), text);
   }

   /**
    * With FileName the .rsd is written to the file, which the engine reads back to the same columns;
    * a connection that denies diskio refuses it.
    */
   @Test
   void fileNameWritesAScriptTheEngineReadsBack() throws Exception {
      // FileName is given without an extension. The file lands at out/Orders.rsd, so .rsd is added
      // and the out folder is created.
      Path file = dir.resolve("out/Orders.rsd");
      createSchema("<api:set attr=\"TableName\" value=\"Orders\"/><api:set attr=\"FileName\" value=\"" + dir.resolve("out/Orders") + "\"/>");
      ScriptProcessor processor = new ScriptProcessor(file.toString());
      processor.parse();
      // The root's first child is the outer script and its first child the info block, whose
      // handler lists the attr declarations in order.
      ScriptNode info = (ScriptNode)((ScriptNode)processor.getRootNode().children.get(0)).children.get(0);
      java.util.Vector<ScriptNode> attrs = ((InfoKeyword)info.handler).getDeclarations("attr");
      assertEquals("Id", attrs.get(0).getAttribute("name"));
      assertEquals("string", attrs.get(1).getAttribute("xs:type"));
      assertEquals("50", attrs.get(1).getAttribute("columnsize"));

      // With diskio set to false, the same call with a FileName fails with an EvaluationException.
      conn.setConnectionProperty("diskio", "false");
      assertThrows(EvaluationException.class, () -> createSchema("<api:set attr=\"TableName\" value=\"Orders\"/><api:set attr=\"FileName\" value=\"x\"/>"));
   }
}
