package CalvoRio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A small HTTP client over HttpURLConnection. config takes "name=value" settings (names are not
 * case sensitive); get sends one GET and keeps the status and body of the answer. A failure to
 * connect or an answer of 400 or above becomes a ConnectionException.
 */
public class WebClient {
   private final Map<String, String> settings = new LinkedHashMap<>();
   private int timeout = 60;
   private int statusCode;
   private byte[] responseBody = new byte[0];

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
         conn = (HttpURLConnection) new URL(url).openConnection();
         conn.setRequestMethod("GET");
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
         throw new ConnectionException("Cannot connect to " + url + ".", e.getMessage(), e);
      } finally {
         if (conn != null) {
            conn.disconnect();
         }
      }
      if (statusCode >= 400) {
         throw new ConnectionException("HTTP " + statusCode + " from " + url + ".", new String(responseBody));
      }
   }
}
