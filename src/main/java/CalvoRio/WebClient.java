package CalvoRio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A small HTTP client over HttpURLConnection. config takes "name=value" settings (names are not
 * case sensitive); get sends one GET and keeps the status and body of the answer. A failure to
 * connect or an answer of 400 or above becomes a ConnectionException. A listener gets the body and
 * the error as transfer events. A proxy (HTTP) or a firewall (a tunnel is an HTTP proxy, SOCKS4 and
 * SOCKS5 a SOCKS proxy) carries the request; proxy credentials go as Basic authorization unless
 * another scheme is set. The security API, detection mode and proxy SSL type are kept as set:
 * HttpURLConnection picks these itself.
 */
public class WebClient {
   private final Map<String, String> settings = new LinkedHashMap<>();
   private int timeout = 60;
   private int statusCode;
   private byte[] responseBody = new byte[0];
   private TransferListener listener;
   private int securityApi;
   private int detectionMode;
   private String proxyHost;
   private int proxyPort;
   private int proxyAuthScheme;
   private String proxyUser;
   private String proxyPassword;
   private int proxySslType;
   private String firewallHost;
   private int firewallPort;
   private String firewallUser;
   private String firewallPassword;
   private int firewallType;

   public void setListener(TransferListener listener) {
      this.listener = listener;
   }

   public void setSecurityApi(int securityApi) {
      this.securityApi = securityApi;
   }

   public void setDetectionMode(int detectionMode) {
      this.detectionMode = detectionMode;
   }

   public void setProxy(String host, int port) {
      this.proxyHost = host;
      this.proxyPort = port;
   }

   /** 0 Basic, 1 Digest, 3 none, 4 NTLM, 5 Negotiate. */
   public void setProxyAuthScheme(int scheme) {
      this.proxyAuthScheme = scheme;
   }

   public void setProxyUser(String user) {
      this.proxyUser = user;
   }

   public void setProxyPassword(String password) {
      this.proxyPassword = password;
   }

   public void setProxySslType(int type) {
      this.proxySslType = type;
   }

   public void clearFirewall() {
      firewallHost = null;
      firewallPort = 0;
      firewallUser = null;
      firewallPassword = null;
      firewallType = 0;
   }

   public void setFirewallHost(String host) {
      this.firewallHost = host;
   }

   public void setFirewallPort(int port) {
      this.firewallPort = port;
   }

   public void setFirewallUser(String user) {
      this.firewallUser = user;
   }

   public void setFirewallPassword(String password) {
      this.firewallPassword = password;
   }

   /** 0 none, 1 tunnel, 2 SOCKS4, 3 SOCKS5. */
   public void setFirewallType(int type) {
      this.firewallType = type;
   }

   private Proxy proxy() {
      if (firewallHost != null && firewallType > 0) {
         return new Proxy(firewallType == 1 ? Proxy.Type.HTTP : Proxy.Type.SOCKS, new InetSocketAddress(firewallHost, firewallPort));
      }
      if (proxyHost != null) {
         return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
      }
      return Proxy.NO_PROXY;
   }

   /**
    * Stores one "name=value" setting and returns the value now held; a bare name only reads it.
    */
   public String config(String setting) {
      int eq = setting.indexOf('=');
      String name = (eq < 0 ? setting : setting.substring(0, eq)).trim().toLowerCase(Locale.ROOT);
      if (eq >= 0) {
         settings.put(name, setting.substring(eq + 1).trim());
      }
      return settings.get(name);
   }

   /** Seconds to wait for connecting and for each read; 0 waits without limit. */
   public void setTimeout(int seconds) {
      this.timeout = seconds;
   }

   public int getStatusCode() {
      return statusCode;
   }

   public byte[] getResponseBody() {
      return responseBody;
   }

   public void get(String url) throws ConnectionException {
      if (Boolean.parseBoolean(settings.get("detectthreadinterrupt")) && Thread.currentThread().isInterrupted()) {
         throw new ConnectionException("The request was interrupted.", url);
      }
      HttpURLConnection conn = null;
      try {
         conn = (HttpURLConnection) new URL(url).openConnection(proxy());
         conn.setRequestMethod("GET");
         if (proxyHost != null && proxyUser != null && proxyAuthScheme == 0) {
            conn.setRequestProperty("Proxy-Authorization", "Basic " + Base64.getEncoder().encodeToString(
                  (proxyUser + ":" + (proxyPassword == null ? "" : proxyPassword)).getBytes(java.nio.charset.StandardCharsets.UTF_8)));
         }
         if (firewallHost != null && firewallType == 1 && firewallUser != null) {
            conn.setRequestProperty("Proxy-Authorization", "Basic " + Base64.getEncoder().encodeToString(
                  (firewallUser + ":" + (firewallPassword == null ? "" : firewallPassword)).getBytes(java.nio.charset.StandardCharsets.UTF_8)));
         }
         conn.setConnectTimeout(timeout * 1000);
         conn.setReadTimeout(timeout * 1000);
         statusCode = conn.getResponseCode();
         InputStream in = statusCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         if (in != null) {
            try (in) {
               in.transferTo(out);
            }
         }
         responseBody = out.toByteArray();
      } catch (IOException | IllegalArgumentException e) {
         if (listener != null) {
            listener.onError(0, "Cannot connect to " + url + ": " + e.getMessage());
         }
         throw new ConnectionException("Cannot connect to " + url + ".", e.getMessage(), e);
      } finally {
         if (conn != null) {
            conn.disconnect();
         }
      }
      if (listener != null) {
         if (statusCode >= 400) {
            listener.onError(statusCode, "HTTP " + statusCode + " from " + url + ".");
         } else {
            listener.onTransferStart(0);
            listener.onTransferData(0, 0, 0, responseBody);
            listener.onTransferEnd(0);
         }
      }
      if (statusCode >= 400) {
         throw new ConnectionException("HTTP " + statusCode + " from " + url + ".", new String(responseBody));
      }
   }
}
