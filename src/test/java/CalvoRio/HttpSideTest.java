package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The HTTP side against a JDK HttpServer on 127.0.0.1. */
class HttpSideTest {
   private HttpServer server;
   private final List<String> seen = new CopyOnWriteArrayList<>();

   @BeforeEach
   void start() throws Exception {
      server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      server.createContext("/", ex -> {
         seen.add(ex.getRequestMethod() + " " + ex.getRequestURI());
         ex.sendResponseHeaders(200, -1);
         ex.close();
      });
      server.start();
   }

   @AfterEach
   void stop() {
      server.stop(0);
   }

   @Test
   void urlConnectorSendsOneGetAndForgetsTheUrl() {
      UrlConnector c = new UrlConnector();
      c.buildUrl("127.0.0.1", server.getAddress().getPort(), "x", false);
      c.connect();
      c.connect();
      assertEquals(List.of("GET /?x"), seen);
   }

   @Test
   void urlConnectorSwallowsAFailedGet() {
      UrlConnector c = new UrlConnector();
      int port = server.getAddress().getPort();
      server.stop(0);
      c.buildUrl("127.0.0.1", port, "x", false);
      assertDoesNotThrow(c::connect);
   }
}
