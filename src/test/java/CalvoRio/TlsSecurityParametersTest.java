/*
 * Tests TlsSecurityParameters against fixed byte layouts and known values: the TLS 1.3
 * CertificateVerify input, Finished labels by role and version, the TLS 1.2 PRF, and a round trip
 * of a premaster secret. Fields such as prfHashIndex, version and the certificate chains are set
 * directly before each call, because the methods read them to pick the hash, the label or the key.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Date;
import java.util.HexFormat;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

class TlsSecurityParametersTest {
  /**
   * Parses hex text, treating spaces as separators.
   */
  private static byte[] hex(String s) {
    return HexFormat.of().parseHex(s.replace(" ", ""));
  }

  @Test
  void certificateVerifyContentIsPaddingContextZeroAndTranscriptHash() {
    TlsSecurityParameters params = new TlsSecurityParameters();
    // Index 1 yields a 32-byte SHA-256 hash, as compared below; index 7 later makes hashHandshake
    // fail with code 276.
    params.prfHashIndex = 1;
    byte[] content = params.buildCertVerify("transcript".getBytes(), true);
    byte[] context = "TLS 1.3, client CertificateVerify".getBytes(StandardCharsets.US_ASCII);
    // 64 spaces, the context string, a zero byte, then the transcript hash; with the 33-byte
    // client context that is 64 + 33 + 1 + 32 = 130 bytes.
    assertEquals(64 + context.length + 1 + 32, content.length);
    for (int i = 0; i < 64; i++) {
      assertEquals(0x20, content[i]);
    }
    assertArrayEquals(context, Arrays.copyOfRange(content, 64, 64 + context.length));
    assertEquals(0, content[64 + context.length]);
    assertArrayEquals(CryptoEngine.hash("SHA256", "transcript".getBytes()), Arrays.copyOfRange(content, content.length - 32, content.length));

    params.prfHashIndex = 7;
    assertEquals(276, assertThrows(ConfigException.class, () -> params.hashHandshake(new byte[0])).getCode());
  }

  @Test
  void finishedLabelsAndPrfFollowRoleAndVersion() throws Exception {
    TlsSecurityParameters server = new TlsSecurityParameters();
    // 0x0303 is TLS 1.2 on the wire; 0x0300 is SSL 3.0, whose Finished uses the four-byte sender
    // SRVR instead of a text label.
    server.version = 0x0303;
    assertEquals("server finished", new String(server.getFinishedLabel(true)));
    assertEquals("client finished", new String(server.getFinishedLabel(false)));
    server.version = 0x0300;
    assertEquals("SRVR", new String(server.getFinishedLabel(true)));
    // 0x0302, TLS 1.1, is below 1.2, while 0xFEFD, DTLS 1.2, counts as 1.2 or later even though
    // the cast makes it negative as a short.
    server.version = 0x0302;
    assertFalse(server.isTls12OrLater());
    server.version = (short) 0xFEFD;
    assertTrue(server.isTls12OrLater());

    // TLS 1.2 PRF with SHA-256: the widely published "test label" vector
    TlsSecurityParameters tls12 = new TlsSecurityParameters();
    tls12.version = 0x0303;
    tls12.prfHashIndex = 1;
    // The seed is the label followed by the vector's seed bytes; the vector's secret is the second
    // argument, 100 bytes are asked for, and the first 16 are compared.
    byte[] seed = TlsLabels.concat("test label".getBytes(), hex("a0ba9f936cda311827a6f796ffd5198c"));
    byte[] out = tls12.cryptRecord(seed, hex("9bbe436ba940f017b17652849a71db35"), 100);
    assertArrayEquals(hex("e3f229ba727be17b8d122620557cd453"), Arrays.copyOf(out, 16));
  }

  @Test
  void premasterSecretRoundTripsUnderTheServerKeys() throws Exception {
    TlsSecurityParameters params = new TlsSecurityParameters();
    // The premaster is 48 bytes: version 0x0303 followed by 46 bytes of 0x11.
    params.setSecurityParameters(CryptoEngine.generateKeyPair(1024));
    byte[] premaster = hex("0303" + "11".repeat(46));
    assertArrayEquals(premaster, params.decryptRecord(params.encryptRecord(premaster)));

    // Without them, the server's own certificate key, not the client's certificate.
    KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
    X500Name name = new X500Name("CN=server");
    byte[] der = new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(), new Date(System.currentTimeMillis() + 86400000L),
        name, pair.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())).getEncoded();
    TlsSecurityParameters server = new TlsSecurityParameters();
    // Only the server chain carries a private key; the client chain holds the same certificate
    // with a null key.
    server.serverCertChain = new Certificate(der, pair.getPrivate());
    server.clientCertChain = new Certificate(der, null);
    assertArrayEquals(premaster, server.decryptRecord(server.encryptRecord(premaster)));
  }
}
