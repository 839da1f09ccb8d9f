/*
 * Tests HttpRequestData.load against an HttpServletRequest built as a dynamic proxy. The proxy
 * answers only the content type, input stream and header methods. One test loads headers and a 10
 * KB body. The other makes the stream fail and then fills the object by hand, to show when it
 * counts as loaded.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import jakarta.servlet.ReadListener;
import jakarta.servlet.ServletInputStream;
import jakarta.servlet.http.HttpServletRequest;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import org.junit.jupiter.api.Test;

/** HttpRequestData over a proxied servlet request, as a container would hand it over. */
class HttpRequestDataTest {
   /**
    * Every other request method returns null from the proxy handler. failRead makes each byte read
    * throw an IOException.
    */
   private static Object request(Map<String, List<String>> headers, byte[] body, boolean failRead) {
      ByteArrayInputStream in = new ByteArrayInputStream(body);
      ServletInputStream stream = new ServletInputStream() {
         // The stream reports itself finished once the backing array is drained, which is exactly
         // at the body's length.
         public boolean isFinished() { return in.available() == 0; }
         public boolean isReady() { return true; }
         public void setReadListener(ReadListener l) { }
         public int read() throws IOException {
            if (failRead) throw new IOException("reset");
            return in.read();
         }
      };
      return Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class<?>[] {HttpServletRequest.class},
         (p, m, a) -> switch (m.getName()) {
            case "getContentType" -> "text/plain";
            case "getInputStream" -> stream;
            case "getHeaderNames" -> Collections.enumeration(headers.keySet());
            case "getHeaders" -> Collections.enumeration(headers.get((String) a[0]));
            default -> null;
         });
   }

   @Test
   void loadCopiesHeadersAndBody() {
      byte[] body = new byte[10240];
      // The cast wraps i into -128..127, so across 10240 bytes each of the 256 byte values appears
      // 40 times.
      for (int i = 0; i < body.length; i++) body[i] = (byte) i;
      HttpRequestData d = new HttpRequestData();
      d.load(request(Map.of("Accept", List.of("a/b", "c/d"), "X-Id", List.of("7")), body, false), true);
      assertTrue(d.isLoaded());
      assertEquals("text/plain", d.getContentType());
      assertArrayEquals(body, d.getBody());
      // The lookup by the lowercase name finds the Accept header, and its two values are joined
      // with a comma and a space.
      assertEquals("a/b, c/d", d.getHeaders().get("accept"));
      assertEquals("7", d.getHeaders().get("X-Id"));
      // There is one entry per header name, not one per value: Accept's two values make a single
      // entry.
      assertEquals(2, d.getHeaderList().size());
   }

   @Test
   void failedReadAndManualFilling() {
      HttpRequestData d = new HttpRequestData();
      // The read failure surfaces as a ConfigException and leaves the object unloaded.
      assertThrows(ConfigException.class,
         () -> d.load(request(Map.of(), new byte[1], true), false));
      assertFalse(d.isLoaded());
      // An object that was never loaded gives an empty array, not null.
      assertEquals(0, new HttpRequestData().getBody().length);
      d.setBody(new byte[] {1});
      // Setting a body alone does not make the object loaded; setting headers does.
      assertFalse(d.isLoaded());
      d.setHeaders(new Vector(List.of(new HeaderEntry("A", "1"))));
      assertTrue(d.isLoaded());
   }
}
