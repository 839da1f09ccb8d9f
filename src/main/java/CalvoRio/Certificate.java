package CalvoRio;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.ECKey;
import java.security.interfaces.RSAKey;

/**
 * A TLS peer's certificate (the first of its chain) and, for this side's own certificate, its
 * private key.
 */
class Certificate extends X509Cert {
    final PrivateKey privateKey;

    Certificate(byte[] der, PrivateKey privateKey) {
        super(der);
        this.privateKey = privateKey;
    }

    /**
     * Bits of the public key: the RSA modulus, the EC field, 256 for Ed25519.
     */
    public int getKeySize() {
        PublicKey key = getPublicKey();
        if (key instanceof RSAKey) {
            return ((RSAKey) key).getModulus().bitLength();
        }
        if (key instanceof ECKey) {
            return ((ECKey) key).getParams().getCurve().getField().getFieldSize();
        }
        return key.getAlgorithm().equals("Ed448") ? 456 : 256;
    }
}
