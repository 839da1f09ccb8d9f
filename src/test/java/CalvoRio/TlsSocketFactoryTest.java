/*
 * Checks TlsSocketFactory end to end and its protocol selection. The handshake test makes an EC
 * key pair with the JDK's keytool in a temporary PKCS12 store and serves it on a loopback socket.
 * A background thread echoes one byte plus one. The client connects through the factory, which
 * wraps the JDK client socket factory with a fixed TLS 1.3 version and suite. The second test
 * feeds version flags and an available list to selectProtocols.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.file.Path;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TlsSocketFactoryTest {
  @Test
  void handshakesWithALoopbackServerUsingTheChosenVersionAndSuite(@TempDir Path dir) throws Exception {
    File ks = dir.resolve("k.p12").toFile();
    String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
    // keytool writes k.p12; its output is drained before waitFor, and a nonzero exit fails the
    // test.
    Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "s", "-keyalg", "EC", "-dname", "CN=localhost",
        "-storetype", "PKCS12", "-keystore", ks.getPath(), "-storepass", "secret", "-validity", "2")
        .redirectErrorStream(true).start();
    p.getInputStream().readAllBytes();
    assertEquals(0, p.waitFor());
    KeyStore store = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(ks)) {
      store.load(in, "secret".toCharArray());
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(store, "secret".toCharArray());
    TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    // The same store is the trust store, so the client accepts the server's self-signed
    // certificate.
    tmf.init(store);
    SSLContext ctx = SSLContext.getInstance("TLS");
    ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
    // Port 0 picks a free port, and backlog 1 fits the single connection the test makes.
    try (SSLServerSocket server = (SSLServerSocket) ctx.getServerSocketFactory()
        .createServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      // Accepts one connection, reads one byte and writes it back plus one. Errors are swallowed
      // so the thread just ends, and join below waits at most five seconds.
      Thread t = new Thread(() -> {
        try (SSLSocket s = (SSLSocket) server.accept()) {
          s.getOutputStream().write(s.getInputStream().read() + 1);
        } catch (Exception ignored) {
        }
      });
      t.start();
      TlsSocketFactory f = new TlsSocketFactory("TLS_AES_128_GCM_SHA256", TlsVersions.TLS13, ctx.getSocketFactory());
      try (SSLSocket c = (SSLSocket) f.createSocket(InetAddress.getLoopbackAddress(), server.getLocalPort())) {
        c.getOutputStream().write(41);
        // 41 sent and 42 received shows data crossed the completed handshake.
        assertEquals(42, c.getInputStream().read());
        assertEquals("TLSv1.3", c.getSession().getProtocol());
        assertEquals("TLS_AES_128_GCM_SHA256", c.getSession().getCipherSuite());
      }
      t.join(5000);
    }
  }

  @Test
  void selectsRequestedVersionsInFlagOrderAndRefusesWhenNoneExists() {
    String[] available = { "TLSv1.3", "TLSv1.2" };
    // TLSv1 is requested but not available, so it is dropped; the result follows flag order, 1.2
    // before 1.3, not the order of the available array.
    assertArrayEquals(new String[] { "TLSv1.2", "TLSv1.3" },
        TlsSocketFactory.selectProtocols(TlsVersions.TLS13 | TlsVersions.TLS12 | TlsVersions.TLS1, available));
    // SSL3 alone matches nothing available, which throws instead of returning an empty array.
    assertThrows(TlsProtocolException.class, () -> TlsSocketFactory.selectProtocols(TlsVersions.SSL3, available));
  }
}
