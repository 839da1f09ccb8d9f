/*
 * Exercises TimeStampRequestBuilder as an OCSP client against responses made by the openssl
 * command-line tool. The builder encodes a request for a leaf certificate, openssl answers it from
 * an index file, and parseResponse checks the signature, the responder certificate and the
 * reported status. Each test works in its own temporary directory. request must run first because
 * the later openssl steps read ca.pem, ca.key, index.txt and req.der from there. Failures surface
 * as ConfigException with code 280 and a message naming the failed check.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TimeStampRequestBuilderTest {
   /**
    * Runs openssl in dir with stderr merged into stdout, so the whole output lands in the
    * assertion message on a nonzero exit. Reading the output to its end before waitFor keeps the
    * child from blocking on a full pipe.
    */
   private static void openssl(Path dir, String... args) throws Exception {
      String[] command = new String[args.length + 1];
      command[0] = "openssl";
      System.arraycopy(args, 0, command, 1, args.length);
      Process p = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
      String output = new String(p.getInputStream().readAllBytes());
      assertEquals(0, p.waitFor(), output);
   }

   /** A CA, a leaf with serial 0x1234 it issued (valid in index.txt), and a request for the leaf in req.der. */
   private static TimeStampRequestBuilder request(Path dir) throws Exception {
      // A minimal config with an empty distinguished-name section, so -subj alone supplies the
      // names.
      Files.writeString(dir.resolve("o.cnf"), "[req]\ndistinguished_name=r\n[r]\n");
      openssl(dir, "req", "-x509", "-newkey", "ec", "-pkeyopt", "ec_paramgen_curve:P-256", "-nodes", "-keyout", "ca.key",
            "-out", "ca.pem", "-subj", "/CN=Test CA/O=Acme", "-days", "2", "-config", "o.cnf");
      openssl(dir, "req", "-newkey", "ec", "-pkeyopt", "ec_paramgen_curve:P-256", "-nodes", "-keyout", "leaf.key",
            "-out", "leaf.csr", "-subj", "/CN=leaf", "-config", "o.cnf");
      // Serial 4660 is 0x1234, the hex serial the index line below lists.
      openssl(dir, "x509", "-req", "-in", "leaf.csr", "-CA", "ca.pem", "-CAkey", "ca.key", "-set_serial", "4660",
            "-days", "2", "-outform", "DER", "-out", "leaf.der");
      openssl(dir, "x509", "-in", "ca.pem", "-outform", "DER", "-out", "ca.der");
      // openssl's tab-separated CA index: status V, expiry, empty revocation time, hex serial,
      // file name and subject.
      Files.writeString(dir.resolve("index.txt"), "V\t301231000000Z\t\t1234\tunknown\t/CN=leaf\n");

      TimeStampRequestBuilder builder = new TimeStampRequestBuilder();
      // The CA certificate's DER goes in through setNonce and the leaf's through addRequestData
      // before encode.
      builder.setNonce(Files.readAllBytes(dir.resolve("ca.der")));
      builder.addRequestData(Files.readAllBytes(dir.resolve("leaf.der")));
      Files.write(dir.resolve("req.der"), builder.encode());
      return builder;
   }

   @Test
   void delegatedResponderNamedByKeyHashNeedsTheOcspSigningUsage(@TempDir Path dir) throws Exception {
      TimeStampRequestBuilder builder = request(dir);
      // Two responders issued by the CA: one with the OCSPSigning extended key usage, one with
      // only digitalSignature. -resp_key_id names the responder by key hash rather than by
      // subject.
      Files.writeString(dir.resolve("ocsp.ext"), "extendedKeyUsage=OCSPSigning\n");
      Files.writeString(dir.resolve("plain.ext"), "keyUsage=digitalSignature\n");
      for (String usage : new String[] {"ocsp", "plain"}) {
         openssl(dir, "req", "-newkey", "ec", "-pkeyopt", "ec_paramgen_curve:P-256", "-nodes", "-keyout", usage + ".key",
               "-out", usage + ".csr", "-subj", "/CN=Responder", "-config", "o.cnf");
         openssl(dir, "x509", "-req", "-in", usage + ".csr", "-CA", "ca.pem", "-CAkey", "ca.key", "-days", "2",
               "-extfile", usage + ".ext", "-out", usage + ".pem");
         openssl(dir, "ocsp", "-index", "index.txt", "-CA", "ca.pem", "-rsigner", usage + ".pem", "-rkey", usage + ".key",
               "-resp_key_id", "-reqin", "req.der", "-respout", usage + ".der");
      }
      // The responder holding OCSPSigning is accepted and yields one certificate status.
      builder.parseResponse(Files.readAllBytes(dir.resolve("ocsp.der")));
      assertEquals(1, builder.getResponseCerts().size());
      // The same kind of response from the responder lacking that usage fails the
      // signing-certificate check.
      ConfigException e = assertThrows(ConfigException.class,
            () -> builder.parseResponse(Files.readAllBytes(dir.resolve("plain.der"))));
      assertEquals(280, e.getCode());
      assertEquals("Failed to verify the signing certificate", e.getMessage());
   }

   @Test
   void requestIsAnsweredByOpensslAndATamperedResponseFails(@TempDir Path dir) throws Exception {
      TimeStampRequestBuilder builder = request(dir);
      // Here the CA itself signs the response.
      openssl(dir, "ocsp", "-index", "index.txt", "-CA", "ca.pem", "-rsigner", "ca.pem", "-rkey", "ca.key",
            "-reqin", "req.der", "-respout", "resp.der");

      byte[] response = Files.readAllBytes(dir.resolve("resp.der"));
      builder.parseResponse(response);
      assertEquals(1, builder.getResponseCerts().size());
      // certStatus 0 is good; the revoked case below reports 1.
      assertEquals(0, builder.getResponseCerts().get(0).certStatus);

      // producedAt is the first GeneralizedTime; a later year leaves the DER sound but the signature wrong.
      int time = 0;
      // 0x18 is the DER tag of GeneralizedTime and 15 its length for the form YYYYMMDDHHMMSSZ.
      // time + 2 is the first year digit, so incrementing it, say from '2' to '3', still leaves a
      // digit.
      while (response[time] != 0x18 || response[time + 1] != 15) {
         time++;
      }
      response[time + 2]++;
      ConfigException e = assertThrows(ConfigException.class, () -> builder.parseResponse(response));
      assertEquals(280, e.getCode());
      assertEquals("Invalid signature", e.getMessage());

      // Status R with a revocation time in two-digit-year form, which the builder reports expanded
      // to a four-digit year.
      Files.writeString(dir.resolve("index.txt"), "R\t301231000000Z\t261201000000Z\t1234\tunknown\t/CN=leaf\n");
      openssl(dir, "ocsp", "-index", "index.txt", "-CA", "ca.pem", "-rsigner", "ca.pem", "-rkey", "ca.key",
            "-reqin", "req.der", "-respout", "revoked.der");
      builder.parseResponse(Files.readAllBytes(dir.resolve("revoked.der")));
      assertEquals(1, builder.getResponseCerts().get(0).certStatus);
      assertEquals("20261201000000Z", builder.getResponseCerts().get(0).revocationTime);
   }

   @Test
   void unsuccessfulResponseStatusIsAnError() {
      // OCSPResponse with responseStatus tryLater (3) and no response bytes.
      ConfigException e = assertThrows(ConfigException.class,
            () -> new TimeStampRequestBuilder().parseResponse(new byte[] {0x30, 0x03, 0x0a, 0x01, 0x03}));
      // The five bytes are a SEQUENCE (0x30) of length 3 holding only an ENUMERATED (0x0a) of
      // length 1 and value 3, so no responseBytes follow.
      assertEquals(280, e.getCode());
      assertTrue(e.getMessage().contains("tryLater"), e.getMessage());
   }
}
