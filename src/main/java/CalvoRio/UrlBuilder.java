package CalvoRio;

/**
 * Something that makes a URL from a server, a port, a name and whether SSL is used.
 */
public interface UrlBuilder {
   void buildUrl(String server, int port, String name, boolean isSSL);
}
