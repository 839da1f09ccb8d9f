package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cdata.sql.IDataStatement;
import cdata.sql.IResultSet;
import cdata.sql.OperationRank;
import cdata.sql.QueryParameter;
import cdata.sql.QueryParameterCollection;
import cdata.sql.ResultInfo;
import cdata.sql.SQLQuery;
import cdata.sql.SqlParser;
import cdata.sql.SqlSelectStatement;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Types;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TraceTest {
   @TempDir
   Path dir;

   private static ConnectionStatement statement(String sql) throws Exception {
      ConnectionStatement st = new ConnectionStatement(null, new SQLQuery(SqlParser.Parse(sql), 1));
      QueryParameterCollection parameters = new QueryParameterCollection();
      parameters.add(new QueryParameter("p", Types.INTEGER, "5"));
      st.setQueryParameters(parameters);
      return st;
   }

   /** The events ExecModel sends for a query it decomposes, with a failing join and a late read. */
   private static void runQuery(QueryLog log, IDataStatement st) throws Exception {
      log.startQuery();
      TraceScope.run(log, () -> {
         log.enterExecModel(st, "Entering ExecModel (1). New Query.", true, 1);
         log.log(LogMessage.NEW_QUERY, TraceLevel.COMMENTS);
         return TraceScope.run(log, () -> {
            log.enter(st, TraceAction.EXECUTE.withText("Execute input query"));
            log.traceQuery(st);
            log.write(LogMessage.DIRECT_EXECUTION, TraceLevel.ACTION);
            assertThrows(IllegalStateException.class, () -> LogScope.run(log, () -> {
               log.begin(LogEntry.JOIN);
               log.traceEvent(LogMessage.of("say \"hi\"\n\u0001"), TraceLevel.WARNING);
               throw new IllegalStateException("boom");
            }));
            return null;
         });
      });
      log.begin(LogEntry.ROOT.withMessage("Reading"));
      log.leave(null, null);
   }

   @Test
   void explainTracerDrawsTheOperationsAsATextTree() throws Exception {
      ExplainTracer tracer = new ExplainTracer(-1, dir.resolve("plan.txt").toString(), true);
      tracer.setEnabled(false);
      runQuery(tracer, statement("SELECT a FROM t WHERE b > @p"));
      String plan = String.join("\r\n",
            "EXPLAIN",
            "+-- [#1] Entering ExecModel (1). New Query. (phase=query execution)",
            "|   +-- query: SELECT [a] FROM [t] WHERE [b] > @p",
            "|   +-- info: New query.",
            "|   `-- [#2] Execute input query (phase=query execution)",
            "|       +-- query: SELECT [a] FROM [t] WHERE [b] > @p",
            "|       +-- info: Parameters: p=5",
            "|       +-- action: Executing the query directly on the source.",
            "|       `-- [#3] Join (phase=query execution)",
            "|           +-- warning: say \"hi\"\n\u0001",
            "|           `-- exception (java.lang.IllegalStateException): boom",
            "`-- [#4] Reading (phase=reading result)", "");
      assertEquals(plan, tracer.getPlan());
      assertEquals(plan, Files.readString(dir.resolve("plan.txt")));
   }

   @Test
   void beginTraceGivesTheTraceAsJsonAndKeepsItInMemory() throws Exception {
      TraceSink sink = new TraceSink(0);
      QueryLog log = new TraceEntry(new TraceSession(0, null, false), sink);
      runQuery(log, statement("SELECT a FROM t WHERE b > @p"));
      String plan = log.getPlan();
      assertEquals("{\"trace\":{\"op\":[{\"id\":\"1\",\"desc\":\"Entering ExecModel (1). New Query.\","
            + "\"phase\":\"query execution\",\"query\":\"SELECT [a] FROM [t] WHERE [b] > @p\",\"new_query\":\"true\","
            + "\"instance\":\"1\",\"info\":[\"New query.\"],\"op\":[{\"id\":\"2\",\"desc\":\"Execute input query\","
            + "\"phase\":\"query execution\",\"query\":\"SELECT [a] FROM [t] WHERE [b] > @p\","
            + "\"Parameters\":[{\"Name\":\"p\",\"Value\":\"5\"}],\"action\":[\"Executing the query directly on the source.\"],"
            + "\"op\":[{\"id\":\"3\",\"desc\":\"Join\",\"phase\":\"query execution\",\"warning\":[\"say \\\"hi\\\"\\n\\u0001\"],"
            + "\"exception\":{\"type\":\"java.lang.IllegalStateException\",\"message\":\"boom\"},\"execution_time\":\"T\"}],"
            + "\"execution_time\":\"T\"}],\"execution_time\":\"T\"},"
            + "{\"id\":\"4\",\"desc\":\"Reading\",\"phase\":\"reading result\",\"execution_time\":\"T\"}]}}",
            plan.replaceAll("\"execution_time\":\"\\d+\"", "\"execution_time\":\"T\""));
      assertEquals("[plan]\r\n" + plan, sink.getText());
      assertEquals(plan, new TraceResult(plan).getText());
   }

   @Test
   void evaluationGivesThePushingLevelAndTheImpactOfLaterOperations() throws Exception {
      SqlSelectStatement select = (SqlSelectStatement) SqlParser.Parse("SELECT a FROM t WHERE b > 1 ORDER BY a DESC").getSelect();
      Hashtable<OperationRank, List<Object>> ops = new Hashtable<>();
      ops.put(OperationRank.OrderBy, List.of(select.getOrderBy().get(0)));
      ops.put(OperationRank.Where, List.of(select.getCriteria(), select.getCriteria(), "marker"));
      DefaultQueryEvaluationResult result = new DefaultQueryEvaluationResult(ResultInfo.Partial);
      result.setUnsupportedOperations(ops);
      Hashtable<Object, Object> tips = new Hashtable<>();
      tips.put(select.getTable(), "tip");
      ExplainTracer tracer = new ExplainTracer(-1, "", true);
      tracer.enter(TraceAction.EXECUTE);
      tracer.logEvaluation(result, tips);
      tracer.enter(TraceAction.DECOMPOSE.withText("Decomposing"));
      String plan = tracer.getPlan();
      assertTrue(plan.startsWith("[#1] Execute (phase=query execution)\r\n+-- Pushing_Level: Where\r\n"), plan);
      assertTrue(plan.contains("+-- element: [b] > 1\r\n") && plan.contains("+-- element: [a] DESC\r\n"), plan);
      assertEquals(2, plan.split("element: ").length - 1);
      assertTrue(plan.endsWith("+-- info: Execution tip for [t]: String\r\n`-- [#2] Decomposing (impact=Where, phase=query execution)\r\n"), plan);

      ops.remove(OperationRank.OrderBy);
      for (Tracer json : new Tracer[] {new Tracer(-1, null, true), new TraceSession(0, null, false)}) {
         json.enter(TraceAction.EXECUTE);
         json.logEvaluation(result, null);
         assertTrue(json.getPlan().contains("\"Query_Evaluation_Result\":[{\"Pushing_Level\":\"Where\",\"Unsupported_Elements\":[{"
               + (json.explainMode ? "" : "\"rank\":\"Where\",") + "\"element\":[{\"SQL\":\"[b] > 1\""
               + (json.explainMode ? "}]}]}]" : ",\"Object\":")), json.getPlan());
      }
   }

   @Test
   void strayEventsAreDroppedAndANamedTraceIsWrittenToItsFile() throws Exception {
      Path file = dir.resolve("trace.json");
      Tracer tracer = new TraceSession(0, file.toString(), false);
      tracer.setEnabled(false);
      tracer.log(LogMessage.NEW_QUERY, TraceLevel.INFO);
      tracer.leave(new Exception("lost"), null);
      assertEquals("", tracer.getPlan());
      tracer.enter(statement("SELECT a FROM t"), TraceAction.PUSHDOWN.withFlag(true));
      tracer.leave(new Exception(), null);
      tracer.finish();
      tracer.enter(TraceAction.UPDATE);
      String plan = tracer.getPlan();
      assertEquals("{\"trace\":{\"op\":[{\"id\":\"1\",\"desc\":\"Push down\",\"phase\":\"query execution\"},"
            + "{\"id\":\"2\",\"desc\":\"Update\",\"phase\":\"query execution\"}]}}", plan);
      assertEquals(plan, Files.readString(file));
   }

   @Test
   void theResultSchemaIsRecordedOnTheFirstOperationOfEachQuery() throws Exception {
      SQLiteDataAccess db = new SQLiteDataAccess(SqliteConnection.context(dir.resolve("t.db")));
      db.connect();
      IDataStatement st = db.createStatement(new SQLQuery(SqlParser.Parse("SELECT 1 AS n"), 1));
      Tracer tracer = new TraceSession(0, null, false);
      tracer.setEnabled(false);
      for (int query = 0; query < 2; query++) {
         tracer.startQuery();
         IResultSet rs = TraceScope.run(tracer, () -> {
            tracer.enter(st, TraceAction.EXECUTE);
            return TraceScope.run(tracer, () -> {
               tracer.enter(st, TraceAction.PUSHDOWN);
               return db.executeQuery(st, null, 0);
            });
         });
         rs.close();
      }
      db.disconnect();
      String query = "{\"id\":\"1\",\"desc\":\"Execute\",\"phase\":\"query execution\",\"query\":\"SELECT 1 AS [n]\","
            + "\"op\":[{\"id\":\"2\",\"desc\":\"Push down\",\"phase\":\"query execution\",\"query\":\"SELECT 1 AS [n]\"}],"
            + "\"ResultSet\":{\"Schema\":[{\"TableName\":\"\",\"TableAlias\":\"\",\"ColumnName\":\"n\",\"ColumnAlias\":\"n\"}]}}";
      assertEquals("{\"trace\":{\"op\":[" + query + "," + query.replace("\"1\"", "\"3\"").replace("\"2\"", "\"4\"") + "]}}", tracer.getPlan());
   }

   @Test
   void xmlAndHtmlTracersWriteTheSameTree() throws Exception {
      XmlQueryTracer xml = new XmlQueryTracer(-1, dir.resolve("plan.xml").toString(), true);
      HtmlQueryTracer html = new HtmlQueryTracer(-1, "", true);
      for (ExplainTracer tracer : new ExplainTracer[] {xml, html}) {
         tracer.setEnabled(false);
         tracer.enter(statement("SELECT a FROM t WHERE b < 2"), TraceAction.PUSHDOWN);
         tracer.log(LogMessage.of("a & b"), TraceLevel.INFO);
         tracer.leave(new Exception("bad"), null);
      }
      String plan = String.join("\r\n", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>",
            "<op id=\"1\" desc=\"Push down\" phase=\"query execution\">",
            "  <query>SELECT [a] FROM [t] WHERE [b] &lt; 2</query>",
            "  <info>a &amp; b</info>",
            "  <exception type=\"java.lang.Exception\">bad</exception>", "</op>", "");
      assertEquals(plan, xml.getPlan());
      assertEquals(plan, Files.readString(dir.resolve("plan.xml")));
      assertTrue(html.getPlan().contains("<pre>\r\n[#1] Push down (phase=query execution)\r\n"
            + "+-- query: SELECT [a] FROM [t] WHERE [b] &lt; 2\r\n+-- info: a &amp; b\r\n"), html.getPlan());
   }

   @Test
   void streamsCopyWhatTheyWriteIntoTheTrace() throws Exception {
      TraceLog log = new TraceLog(0);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      OutputStream traced = new TracingOutputStream(out, log, "request", "GET\r\n");
      traced.write("ab".getBytes(), 0, 2);
      traced.write(300);
      new TeeOutputStream(null, log, "response").write("ok".getBytes());
      assertEquals("ab,", out.toString());
      assertEquals("[request]\r\nGET\r\n\r\nab,\r\n[response]\r\nok", log.getText());
      // without a trace log the bytes still go through, and close reaches the wrapped stream
      ByteArrayOutputStream plain = new ByteArrayOutputStream();
      try (OutputStream untraced = new TracingOutputStream(new java.io.BufferedOutputStream(plain), null, "request", null)) {
         untraced.write('c');
      }
      assertEquals("c", plain.toString());
   }
}
