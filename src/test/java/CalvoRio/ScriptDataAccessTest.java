/*
 * Runs SQL through an ExecModel engine over ScriptDataAccess, which reads tables and procedures
 * from script files in a temporary folder named by the Location property. Before each test, three
 * scripts are written. Orders has GET and POST sections. GetOrders is a procedure. Customers has
 * three fixed rows, a Region input and a MERGE section. The connection context keeps its
 * properties in a plain table, and the engine is set as the context's default data access before
 * it connects. Tests issue statements through StatementFactory and flatten results into
 * comma-joined strings, or read written rows from the context's result collector.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cdata.sql.ILogger;
import cdata.sql.IResultSet;
import cdata.sql.QueryParameter;
import cdata.sql.QueryParameterCollection;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * SQL over tables described by scripts in a folder, through the engine started as the README
 * shows, with a ScriptDataAccess as the source.
 */
class ScriptDataAccessTest {
   /**
    * Opening tag that declares the api, xs and other namespaces used by every script written here.
    */
   static final String HEAD = "<api:script xmlns:api=\"http://apiscript.com/ns?v1\" xmlns:xs=\"http://www.cdata.com/ns/rsbscript/2\" xmlns:other=\"http://apiscript.com/ns?v1\">\r\n";

   @TempDir
   Path dir;
   private ConnectionContext conn;
   private ExecModel engine;

   @BeforeEach
   void open() throws Exception {
      // The GET section builds Name from the Id in the query, so WHERE Id = 2 yields order 2.
      // Status is always open, and POST sets Id to 9 and pushes.
      Files.write(dir.resolve("Orders.rsd"), (HEAD
         + "  <api:info title=\"Orders\">\r\n"
         + "    <attr   name=\"Id\"     xs:type=\"int\"      key=\"true\"   columnsize=\"4\"    precision=\"10\"   readonly=\"true\"    description=\"\"   />\r\n"
         + "    <attr   name=\"Name\"   xs:type=\"string\"                columnsize=\"50\"                   readonly=\"false\"   description=\"\"   isnullable=\"true\"   />\r\n"
         + "    <attr name=\"Status\" xs:type=\"string\"/>\r\n"
         + "  </api:info>\r\n"
         + "  <api:script method=\"GET\">\r\n"
         + "    <api:set attr=\"Name\" value=\"order [Id]\"/><api:set attr=\"Status\" value=\"open\"/><api:push/>\r\n"
         + "  </api:script>\r\n"
         + "  <api:script method=\"POST\"><api:set attr=\"Id\" value=\"9\"/><api:push/></api:script>\r\n"
         + "</api:script>").getBytes("UTF-8"));
      // GetOrders takes Status as input and pushes Id 7 with that Status passed back.
      Files.write(dir.resolve("GetOrders.rsb"), (HEAD + "<api:info><input name=\"Status\"/><output name=\"Id\" xs:type=\"int\"/><output name=\"Status\"/></api:info>"
         + "<api:set attr=\"Id\" value=\"7\"/><api:push/></api:script>").getBytes("UTF-8"));
      // Each formatted row sets Id and City, then pushes, giving Oslo, Rome and Oslo for Ids 1, 2
      // and 3. Rate 2.75 is set once, before the rows.
      String row = "<api:set attr=\"Id\" value=\"%s\"/><api:set attr=\"City\" value=\"%s\"/><api:push/>";
      Files.write(dir.resolve("Customers.rsd"), (HEAD + "<api:info><attr name=\"Id\" xs:type=\"int\" key=\"true\"/><attr name=\"City\" description=\"C:\\d\" other:x=\"y\"/>"
         + "<attr name=\"Rate\" xs:type=\"decimal\"/><input name=\"Region\"/></api:info><api:script method=\"GET\"><api:set attr=\"Rate\" value=\"2.75\"/>"
         + String.format(row + row + row, 1, "Oslo", 2, "Rome", 3, "Oslo") + "</api:script><api:script method=\"MERGE\"><api:push/></api:script></api:script>").getBytes("UTF-8"));
      Hashtable<String, String> properties = new Hashtable<>();
      properties.put("Location", dir.toString());
      // Properties live in a plain table, so a test's setConnectionProperty changes what the
      // source reads next. No logger is supplied.
      conn = new ConnectionContext() {
         public String[] listConnectionPropertyNames() { return properties.keySet().toArray(new String[0]); }
         public String getConnectionProperty(String name) { return properties.get(name); }
         public void setConnectionProperty(String name, String value) { properties.put(name, value); }
         public ILogger getLogger() { return null; }
      };
      engine = new ExecModel(conn, new ScriptDataAccess(conn));
      conn.setDefaultDataAccess(engine);
      engine.connect();
   }

   @AfterEach
   void close() throws Exception {
      engine.disconnect();
   }

   Object getEngine() { return engine; }
   ConnectionContext getConn() { return conn; }

   /**
    * Command type 1 runs the text as SQL, while type 4, used in parameterValuesReachTheScript,
    * names a procedure alone.
    */
   private List<String> rows(String sql) throws Exception {
      return rows(new StatementFactory().createStatement(conn, 1, sql).execute());
   }

   private List<String> rows(int mode, String sql, QueryParameterCollection values) throws Exception {
      return rows(new StatementFactory().createStatement(conn, mode, sql).execute(values));
   }

   /**
    * Joins each row's values with commas in column order, so a null prints as null, and closes the
    * result set after the last row.
    */
   private static List<String> rows(IResultSet rs) throws Exception {
      List<String> rows = new ArrayList<>();
      while (rs.next()) {
         StringBuilder row = new StringBuilder();
         for (int i = 0; i < rs.getColumnCount(); i++)
            row.append(i > 0 ? "," : "").append(rs.getValue(i));
         rows.add(row.toString());
      }
      rs.close();
      return rows;
   }

   @Test
   void selectRunsTheGetSection() throws Exception {
      // Only the row for Id 2 comes back, its Name built by the script from that Id.
      assertEquals(List.of("2,order 2"), rows("SELECT Id, Name FROM Orders WHERE Id = 2"));
   }

   /**
    * Each page pushes its token as rows@next; the next run gets it as input, until a page pushes
    * none. The result publishes each page's token as NextPageToken, read here as an extension column.
    */
   @Test
   void pagesAreReadUntilTheLastToken() throws Exception {
      // With no token input the operation returns Id 1 and token p2. With p2 it returns Id 2 and
      // an empty token, which ends the paging after two runs.
      ModuleRegistry.register("testPages", () -> new ScriptOperation() {
         public void execute(OperationContext request) throws EvaluationException {
            boolean first = request.getInput("rows@next") == null;
            request.setOutput("Id", first ? "1" : "2");
            request.setOutput("rows@next", first ? "p2" : "");
            request.push();
         }
      });
      Files.write(dir.resolve("Pages.rsd"), (HEAD + "<api:info><attr name=\"Id\" xs:type=\"int\"/><attr name=\"NextPageToken\" other:extension=\"paging\"/></api:info>"
         + "<api:script method=\"GET\"><api:call op=\"testPages\"><api:push/></api:call></api:script></api:script>").getBytes("UTF-8"));
      // The second page's empty token reads back as null.
      assertEquals(List.of("1,p2", "2,null"), rows("SELECT Id, NextPageToken FROM Pages"));
   }

   /**
    * The script returns every row it pushes; the engine filters, orders and counts them.
    */
   @Test
   void theEngineComputesWhatTheScriptDoesNot() throws Exception {
      // The script pushes all three rows whatever the query. The engine keeps Ids 3 and 2 in
      // descending order, and COUNT(*) counts all three.
      assertEquals(List.of("3,Oslo", "2,Rome"), rows("SELECT Id, City FROM Customers WHERE Id > 1 ORDER BY Id DESC"));
      assertEquals(List.of("3"), rows("SELECT COUNT(*) FROM Customers"));
   }

   /**
    * Sub-queries over the scripts' rows, correlated by the outer row's City and Id.
    */
   @Test
   void correlatedSubQueriesRunPerRow() throws Exception {
      // Oslo holds Ids 1 and 3 and Rome holds Id 2, so the per-row counts are 2, 1, 2. The highest
      // Id per city is 2 for Rome and 3 for Oslo, and only the Oslo rows have another row in their
      // city.
      assertEquals(List.of("1,2", "2,1", "3,2"), rows("SELECT c.Id, (SELECT COUNT(*) FROM Customers d WHERE d.City = c.City) AS n FROM Customers c"));
      assertEquals(List.of("2", "3"), rows("SELECT c.Id FROM Customers c WHERE c.Id = (SELECT MAX(d.Id) FROM Customers d WHERE d.City = c.City)"));
      assertEquals(List.of("1", "3"), rows("SELECT c.Id FROM Customers c WHERE EXISTS (SELECT * FROM Customers d WHERE d.City = c.City AND d.Id <> c.Id)"));
   }

   /**
    * With the metadata cache around the source, the engine still asks the scripts what they run.
    */
   @Test
   void theMetadataCacheLeavesTheEngineTheRest() throws Exception {
      // The two cache properties are set before a new source and engine are built and connected.
      engine.disconnect();
      conn.setConnectionProperty("CacheMetadata", "true");
      conn.setConnectionProperty("cacheconnection", "jdbc:sqlite:" + dir.resolve("cache.db"));
      engine = new ExecModel(conn, new ScriptDataAccess(conn));
      conn.setDefaultDataAccess(engine);
      engine.connect();
      assertEquals(List.of("2,Rome"), rows("SELECT Id, City FROM Customers WHERE Id = 2"));
      assertEquals(List.of("3"), rows("SELECT COUNT(*) FROM Customers"));
   }

   @Test
   void anInputInTheWhereReachesTheScript() throws Exception {
      // Region is an input that the script never sets, yet it comes back as north, the value from
      // the WHERE.
      assertEquals(List.of("1,north"), rows("SELECT Id, Region FROM Customers WHERE Region = 'north' AND Id = 1"));
   }

   @Test
   void aDecimalWithoutScaleIsNotRounded() throws Exception {
      // Rate is declared decimal with no scale, and 2.75 comes back as written.
      assertEquals(List.of("2.75"), rows("SELECT Rate FROM Customers WHERE Id = 1"));
   }

   /**
    * The engine writes each row it reads by key, handing the key as a parameter.
    */
   @Test
   void updateByKeyGivesTheScriptTheKey() throws Exception {
      // One row is affected. The collector then holds the row the script received, with key Id 2
      // and the new City.
      assertEquals(1, new StatementFactory().createStatement(conn, 1, "UPDATE Customers SET City = 'Lima' WHERE Id = 2").execute().getRowsAffected());
      Row row = conn.getResultCollector().getRows().get(0);
      assertEquals("2,Lima", row.get("Id") + "," + row.get("City"));
      IResultSet kept = conn.getResultCollector().getResultSet();
      assertTrue(kept.next());
      // The kept result set's columns follow the order of the row's keys, so City is read at that
      // position.
      assertEquals("Lima", kept.getValue(List.of(row.keys()).indexOf("City")));
   }

   @Test
   void insertRunsThePostSectionForEachRow() throws Exception {
      // Each VALUES tuple runs the POST section once, so there are two affected rows and the
      // second holds Name y.
      IResultSet rs = new StatementFactory().createStatement(conn, 1, "INSERT INTO Orders (Name) VALUES ('x'), ('y')").execute();
      assertEquals(2, rs.getRowsAffected());
      assertEquals("y", conn.getResultCollector().getRows().get(1).get("Name"));
   }

   /**
    * CreateSchema over a script source writes its columns' descriptions and other: attributes as declared.
    */
   @Test
   void createSchemaWritesTheColumnsAsDeclared() throws Exception {
      // The Customers script is read through the same context, so City's description with its
      // backslash and its other:x attribute come out as written.
      ParseContext context = new ParseContext();
      context.objects.put("connection", conn);
      String text = StringUtil2.base64Decode((String) ScriptProcessorTest.run("<api:set attr=\"TableName\" value=\"Customers\"/>"
         + "<api:call op=\"CreateSchema\"><api:push/></api:call>", context).pushed.get(0).getValue("filedata", -1));
      assertTrue(text.contains("description=\"C:\\d\"") && text.contains("other:x=\"y\""), text);
   }

   @Test
   void aTableWithOnlyAGetSectionIsAView() throws Exception {
      // OpenOrders has only a GET section, so the UPDATE is refused with the message for views.
      Files.write(dir.resolve("OpenOrders.rsd"), (HEAD + "<api:info><attr name=\"Id\" xs:type=\"int\"/></api:info>"
         + "<api:script method=\"GET\"><api:push/></api:script></api:script>").getBytes("UTF-8"));
      Exception e = assertThrows(Exception.class, () -> rows("UPDATE OpenOrders SET Id = 1 WHERE Id = 2"));
      assertEquals("Views cannot be updated.", e.getMessage());
   }

   /**
    * Each write needs its own section: Orders has GET and POST, so no MERGE for UPDATE nor DELETE.
    */
   @Test
   void aWriteNeedsItsSection() throws Exception {
      // Orders has no MERGE section, so both UPDATE and DELETE fail with a message naming the
      // operation and the table.
      assertEquals("Unable to perform 'UPDATE' operation on 'Orders' table.",
         assertThrows(Exception.class, () -> rows("UPDATE Orders SET Name = 'y' WHERE Id = 2")).getMessage());
      assertEquals("Unable to perform 'DELETE' operation on 'Orders' table.",
         assertThrows(Exception.class, () -> rows("DELETE FROM Orders WHERE Id = 2")).getMessage());
   }

   @Test
   void execPassesItsArgumentsToTheProcedureScript() throws Exception {
      // The named argument becomes the procedure's Status input and comes back beside Id 7.
      assertEquals(List.of("7,open"), rows("EXEC GetOrders @Status = 'open'"));
   }

   /**
    * Values given with the statement reach the script as written ones do: an INSERT's values, a
    * WHERE input and a procedure's arguments, by CALL, by EXEC and by its name alone (command type 4).
    */
   @Test
   void parameterValuesReachTheScript() throws Exception {
      // The operation records the Name input of each POST run, showing the value that reached the
      // script.
      List<String> posted = new ArrayList<>();
      ModuleRegistry.register("testPosted", () -> new ScriptOperation() {
         public void execute(OperationContext request) throws EvaluationException {
            posted.add(request.getInput("Name"));
         }
      });
      Files.write(dir.resolve("Notes.rsd"), (HEAD + "<api:info><attr name=\"Name\"/></api:info>"
         + "<api:script method=\"POST\"><api:call op=\"testPosted\"/></api:script></api:script>").getBytes("UTF-8"));
      // Names keep the @ used in the statements. One collection serves every call below, and each
      // statement uses only the names it mentions.
      QueryParameterCollection values = new QueryParameterCollection();
      values.add(new QueryParameter("@n", "pn"));
      values.add(new QueryParameter("@r", "north"));
      values.add(new QueryParameter("@Status", "open"));
      new StatementFactory().createStatement(conn, 1, "INSERT INTO Notes (Name) VALUES (@n)").execute(values);
      assertEquals(List.of("pn"), posted);
      assertEquals(List.of("1,north"), rows(1, "SELECT Id, Region FROM Customers WHERE Region = @r AND Id = 1", values));
      assertEquals(List.of("7,open"), rows(1, "CALL GetOrders(@Status)", values));
      // EXEC binds Status to the value of @r, north, not to the @Status parameter.
      assertEquals(List.of("7,north"), rows(1, "EXEC GetOrders @Status = @r", values));
      // With command type 4 the text is only the procedure name, and Status is filled from the
      // @Status parameter.
      assertEquals(List.of("7,open"), rows(4, "GetOrders", values));
   }

   /**
    * The columns are the attr declarations of the script's info block, read in the form
    * SchemaFileGenerator writes them.
    */
   @Test
   void systemTablesListTheScriptsColumns() throws Exception {
      // DataType holds JDBC type codes, 4 for int and 12 for string. Length is the columnsize, or
      // 0 when none is declared. IsReadOnly and IsNullable follow readonly and isnullable and are
      // false when those are missing.
      assertEquals(List.of("Id,4,4,true,false,true", "Name,12,50,false,true,false", "Status,12,0,false,false,false"),
         rows("SELECT ColumnName, DataType, Length, IsKey, IsNullable, IsReadOnly FROM sys_tablecolumns WHERE TableName = 'Orders'"));
      Files.write(dir.resolve("Files.rsd"), (HEAD + "<api:info><attr name=\"Data\" xs:type=\"binary\"/></api:info></api:script>").getBytes("UTF-8"));
      // An xs:type of binary maps to the JDBC BINARY code -2.
      assertEquals(List.of("Data,-2"), rows("SELECT ColumnName, DataType FROM sys_tablecolumns WHERE TableName = 'Files'"));
   }

   @Test
   void aMissingScriptHasNoColumns() throws Exception {
      // A table with no script file has an empty column list, so a query on it fails on its first
      // column.
      assertEquals(0, engine.getColumns(null, null, "Missing", null).length);
      Exception e = assertThrows(Exception.class, () -> rows("SELECT Id FROM Missing"));
      assertEquals("The column 'Id' was not found.", e.getMessage());
   }
}
