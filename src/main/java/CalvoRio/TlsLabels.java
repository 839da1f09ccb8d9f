package CalvoRio;

import java.nio.charset.StandardCharsets;

/**
 * The fixed labels of the TLS handshake: the Finished labels (RFC 5246 7.4.9), the SSL 3.0
 * sender codes, and the TLS 1.3 CertificateVerify context strings (RFC 8446 4.4.3).
 */
final class TlsLabels {
    static final byte[] CLIENT_FINISHED_LABEL = bytes("client finished");
    static final byte[] SERVER_FINISHED_LABEL = bytes("server finished");
    static final byte[] SSL3_CLIENT_SENDER = bytes("CLNT");
    static final byte[] SSL3_SERVER_SENDER = bytes("SRVR");
    static final byte[] CLIENT_CERT_VERIFY_CONTEXT = bytes("TLS 1.3, client CertificateVerify");
    static final byte[] SERVER_CERT_VERIFY_CONTEXT = bytes("TLS 1.3, server CertificateVerify");

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    static byte[] concat(byte[] first, byte[] second) {
        byte[] out = java.util.Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, out, first.length, second.length);
        return out;
    }
}
