package CalvoRio;

/**
 * Signs data for the holder of a certificate. An X509Cert carries no private key and none can be
 * given, so signing fails with error 280; requests are sent unsigned.
 */
class Signer {
    public static byte[] sign(X509Cert signer, byte[] data, String hashAlgorithm, boolean detached,
        boolean includeCertificate, int encoding) {
        throw new ConfigException(280, "No private key for the signing certificate");
    }
}
