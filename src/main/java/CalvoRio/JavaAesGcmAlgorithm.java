/*
 * The Java provider's AES-GCM: GcmCipher, whose engine is javax.crypto's. The name and provider
 * arguments ("aes-gcm" or "aesgcm", and null) choose nothing more.
 */
package CalvoRio;

import java.security.Provider;

class JavaAesGcmAlgorithm extends GcmCipher {
  JavaAesGcmAlgorithm(String algorithm, Provider provider) throws DigestException {
  }
}
