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
   /**
    * The list is copy-on-write because handlers run on the server's threads while the test reads
    * it.
    */
   private final List<String> seen = new CopyOnWriteArrayList<>();

   @BeforeEach
   void start() throws Exception {
      // Port 0 lets the system pick a free port, and the tests read it back with getAddress.
      server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      server.createContext("/", ex -> {
         seen.add(ex.getRequestMethod() + " " + ex.getRequestURI());
         // A length of -1 sends no body, so the client sees the response end at once.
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
      // These arguments yield a request for /?x, as the assertion on seen shows.
      c.buildUrl("127.0.0.1", server.getAddress().getPort(), "x", false);
      c.connect();
      // The second connect sends nothing, because the URL is forgotten after the first one.
      c.connect();
      assertEquals(List.of("GET /?x"), seen);
   }

   @Test
   void urlConnectorSwallowsAFailedGet() {
      UrlConnector c = new UrlConnector();
      int port = server.getAddress().getPort();
      // The server is stopped before the connector is built, so the GET is refused.
      server.stop(0);
      c.buildUrl("127.0.0.1", port, "x", false);
      assertDoesNotThrow(c::connect);
   }

   @Test
   void webClientSendsTheFirewallLoginToATunnel() throws Exception {
      List<String> logins = new CopyOnWriteArrayList<>();
      server.createContext("/fw", ex -> {
         logins.add(ex.getRequestHeaders().getFirst("Proxy-Authorization"));
         ex.sendResponseHeaders(200, -1);
         ex.close();
      });
      WebClient client = new WebClient();
      client.setFirewallHost("127.0.0.1");
      client.setFirewallPort(server.getAddress().getPort());
      // With these firewall settings the request goes to the local server. The .invalid domain is
      // reserved and never resolves, so the /fw handler can only be reached through that server.
      client.setFirewallType(1);
      client.setFirewallUser("u");
      client.setFirewallPassword("p");
      client.get("http://example.invalid/fw");
      // Exactly one request arrives, and it carries a Basic Proxy-Authorization value built from
      // the user and password set above.
      assertEquals(List.of("Basic dTpw"), logins);
   }

   @Test
   void objectPoolLendsUpToCapacityAndReusesWhatIsReleased() throws Exception {
      ObjectPool pool = new ObjectPool("http://127.0.0.1:8080", 60000, 1);
      PooledObject a = pool.acquire();
      long t0 = System.currentTimeMillis();
      // With capacity 1 the second acquire has nothing to lend, so it returns null after waiting
      // at least 900 ms, as measured.
      assertNull(pool.acquire());
      assertTrue(System.currentTimeMillis() - t0 >= 900);
      pool.release(a);
      assertSame(a, pool.acquire());
      assertEquals(1, pool.getActiveCount());
   }

   @Test
   void objectPoolDropsClosedExpiredAndForeignObjects() throws Exception {
      ObjectPool live = new ObjectPool("http://127.0.0.1:8080", 60000, 2);
      // The negative second argument makes a released object count as expired at once, so eviction
      // removes it.
      ObjectPool stale = new ObjectPool("http://127.0.0.1:8080", -1000, 2);
      PooledObject kept = live.acquire();
      live.release(kept);
      stale.release(stale.acquire());
      live.evictExpired();
      stale.evictExpired();
      // A second eviction on the live pool still keeps its one fresh idle object.
      live.evictExpired();
      assertEquals(1, live.getIdleCount());
      assertEquals(0, stale.getActiveCount());
      // A closed idle object is replaced by a new one; one labelled for another server is not queued.
      kept.close();
      PooledObject fresh = live.acquire();
      assertNotSame(kept, fresh);
      assertTrue(fresh.isOpen());
      // Labelling the object for another server makes release close it instead of queuing it.
      fresh.setLabel("http://other:8080");
      live.release(fresh);
      assertEquals(0, live.getIdleCount());
      assertFalse(fresh.isOpen());
   }
}
