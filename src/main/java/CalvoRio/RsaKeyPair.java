package CalvoRio;

import java.security.KeyPair;

/**
 * An RSA key pair of the TLS engine.
 */
class RsaKeyPair {
    final KeyPair keyPair;

    RsaKeyPair(KeyPair keyPair) {
        this.keyPair = keyPair;
    }
}
