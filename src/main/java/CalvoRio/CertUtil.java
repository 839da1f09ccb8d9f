package CalvoRio;

import java.security.GeneralSecurityException;
import java.security.Signature;

/**
 * Certificate helpers: comparing names given as text, and verifying a signature with a
 * certificate's public key.
 */
class CertUtil {
    /** Names are equal when their comma-separated parts are, ignoring case and surrounding spaces. */
    public static boolean namesEqual(String first, String second) {
        return first.replaceAll("\\s*,\\s*", ",").trim().equalsIgnoreCase(second.replaceAll("\\s*,\\s*", ",").trim());
    }

    /** Verifies signature over data; the JDK knows the signature algorithms by their OIDs. */
    public static boolean verifySignature(X509Cert cert, byte[] data, AlgorithmIdentifier algorithm, byte[] signature)
        throws GeneralSecurityException {
        Signature verifier = Signature.getInstance(algorithm.algorithm);
        verifier.initVerify(cert.getPublicKey());
        verifier.update(data);
        return verifier.verify(signature);
    }
}
