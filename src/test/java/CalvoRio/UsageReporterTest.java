/*
 * Checks UsageReporter against a JDK HttpServer bound to a free port on 127.0.0.1. Before each
 * test the server is started, and its handler records every request URI and answers with a fixed
 * JSON body. Both URL settings are also pointed at the server through system properties. After
 * each test the server is stopped and the properties are cleared, so later tests do not inherit
 * them. The tests then read the recorded request paths to see what the reporter sent and in what
 * order.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Usage reports go to a JDK HttpServer on 127.0.0.1, which both addresses' settings point at.
 */
class UsageReporterTest {
   private HttpServer server;
   /**
    * A CopyOnWriteArrayList is used because the server's handler thread appends while the test
    * thread reads.
    */
   private final List<String> requests = new CopyOnWriteArrayList<>();

   @BeforeEach
   void start() throws Exception {
      // Port 0 lets the system choose a free port, which is read back below to build the URLs.
      server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      server.createContext("/", exchange -> {
         requests.add(exchange.getRequestURI().toString());
         // Every path gets the same JSON body, shaped like an instance identity document.
         byte[] body = "{\"accountId\" : \"123456789012\", \"region\" : \"x\"}".getBytes(StandardCharsets.UTF_8);
         // The content length is sent before the body is written, and close ends the exchange.
         exchange.sendResponseHeaders(200, body.length);
         exchange.getResponseBody().write(body);
         exchange.close();
      });
      server.start();
      String address = "http://127.0.0.1:" + server.getAddress().getPort();
      // Both settings share the one server, so metadata and check requests land in the same list
      // and are told apart by their paths.
      System.setProperty(UsageReporter.CHECK_URL_SETTING, address);
      System.setProperty(UsageReporter.METADATA_URL_SETTING, address);
   }

   @AfterEach
   void stop() {
      server.stop(0);
      System.clearProperty(UsageReporter.CHECK_URL_SETTING);
      System.clearProperty(UsageReporter.METADATA_URL_SETTING);
   }

   @Test
   void aSynchronousSendCarriesTheVersionedPayloadOnce() {
      UsageReporter reporter = new UsageReporter("node", "product", false, 1, "app", "edition");
      reporter.setConfig(UsageReporter.FIELD_CLOUD_NODE_ID, true);
      reporter.addCount(null, UsageReporter.COUNTER_REQUESTS, 1);
      // By the time the first count is added, exactly one request has been made, to the metadata
      // path.
      assertEquals(List.of("/latest/dynamic/instance-identity/document"), requests);
      // SEND_SYNC lets the check request be asserted as soon as sendUsage returns.
      reporter.sendUsage(null, UsageReporter.SEND_SYNC);
      assertEquals(2, requests.size());
      assertTrue(requests.get(1).startsWith("/check?sid="), requests.get(1));
      // The sid query value is URL-safe base64, and decoding it gives the raw payload bytes.
      byte[] payload = Base64.getUrlDecoder().decode(requests.get(1).substring("/check?sid=".length()));
      // The leading byte is checked against the fixed value 6.
      assertEquals(6, payload[0]);
      // The TEA output: the plaintext length in clear, then whole 8-byte blocks.
      int length = (payload[1] & 0xFF) << 24 | (payload[2] & 0xFF) << 16 | (payload[3] & 0xFF) << 8 | payload[4] & 0xFF;
      // For a length of 13 the expected size is 1 + 4 + 16 = 21: the leading byte, four length
      // bytes, then 13 rounded up to two 8-byte blocks.
      assertEquals(1 + 4 + (length + 7) / 8 * 8, payload.length);
      // The counters were taken: nothing is pending for a second send.
      reporter.sendUsage(null, UsageReporter.SEND_SYNC);
      assertEquals(2, requests.size());
   }

   @Test
   void lengthPrefixesFollowTheirRule() {
      UsageReporter reporter = new UsageReporter("node", "product", false, 1, "app", "edition");
      // CheckRequest and UsageData are inner classes, so they are created through the reporter
      // instance.
      UsageReporter.CheckRequest request = reporter.new CheckRequest(null, reporter.new UsageData());
      // A value of 250 fits in a single byte.
      assertArrayEquals(new byte[] {(byte) 0xFA}, request.encodeLength(250));
      // 300 is 0x012C, so after the 0xFC marker it is written low byte first as 2C 01.
      assertArrayEquals(new byte[] {(byte) 0xFC, 0x2C, 0x01}, request.encodeLength(300));
      // 65535 takes the 0xFD marker followed by three little-endian bytes, FF FF 00.
      assertArrayEquals(new byte[] {(byte) 0xFD, (byte) 0xFF, (byte) 0xFF, 0}, request.encodeLength(65535));
      // 16777215 (0xFFFFFF) takes nine bytes: a marker and eight value bytes.
      assertEquals(9, request.encodeLength(16777215).length);
   }

   @Test
   void nothingIsSentWhenDisabled(@TempDir Path dir) {
      ConnectionContext conn = SqliteConnection.context(dir.resolve("u.db"));
      // The connection's flag blocks the first send; setEnabled(false) blocks the second, which
      // passes no connection.
      conn.usageReportDisabled = true;
      UsageReporter reporter = new UsageReporter("node", "product", false, 1, "app", "edition");
      reporter.addCount(conn, UsageReporter.COUNTER_REQUESTS, 20);
      reporter.sendUsage(conn, UsageReporter.SEND_SYNC);
      reporter.setEnabled(false);
      reporter.addCount(null, UsageReporter.COUNTER_REQUESTS, 1);
      reporter.sendUsage(null, UsageReporter.SEND_SYNC);
      // No request of any kind reached the server.
      assertEquals(List.of(), requests);
   }
}
