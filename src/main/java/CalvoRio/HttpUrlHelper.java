package CalvoRio;

import java.net.URI;
import java.net.http.HttpClient;
import java.util.Locale;

/**
 * URL helpers for pooled HTTP connections: the group key connections to one server share, and
 * the HTTP context a new pooled connection talks through.
 */
public class HttpUrlHelper {
   /**
    * Gives "scheme://host:port" for url (lower case, with the scheme's default port when none is
    * given). Each non-null proxy host, proxy port and user is appended after a '|', since
    * connections through another proxy or as another user cannot be shared; keepPath keeps the
    * path too. A URL without scheme or host raises IllegalArgumentException.
    */
   public static String getGroupKey(String url, String proxyHost, String proxyPort, String user, boolean keepPath) {
      URI uri = URI.create(url.trim());
      if (uri.getScheme() == null || uri.getHost() == null) {
         throw new IllegalArgumentException("Not an absolute URL: " + url);
      }
      String scheme = uri.getScheme().toLowerCase(Locale.ROOT);
      int port = uri.getPort() >= 0 ? uri.getPort() : ("https".equals(scheme) ? 443 : 80);
      StringBuilder sb = new StringBuilder(scheme).append("://").append(uri.getHost().toLowerCase(Locale.ROOT))
         .append(':').append(port);
      if (keepPath && uri.getRawPath() != null) {
         sb.append(uri.getRawPath());
      }
      for (String part : new String[] {proxyHost, proxyPort, user}) {
         if (part != null) {
            sb.append('|').append(part);
         }
      }
      return sb.toString();
   }

   /** A new HTTP context: a client that keeps its own connections and follows redirects. */
   public static Object createContext() {
      return HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build();
   }
}
