/*
 * Hashing and key-pair generation are static and keep no state. Encrypt and decrypt use the key
 * pair a caller must first pass to setKeyPair: the public key to encrypt and the private key to
 * decrypt. Any JCA failure comes back as a CryptoException carrying the caught exception's
 * message.
 */
package CalvoRio;

import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import javax.crypto.Cipher;

/**
 * The JCA work of the TLS engine: hashes by name ("MD5SHA1" is MD5 followed by SHA-1, as TLS 1.0
 * signs), RSA key pairs, and RSA PKCS#1 v1.5 encryption with the pair set.
 */
class CryptoEngine {
    private RsaKeyPair keyPair;

    static byte[] hash(String name, byte[] data) throws CryptoException {
        try {
            if (name.equals("MD5SHA1")) {
                return TlsLabels.concat(MessageDigest.getInstance("MD5").digest(data), MessageDigest.getInstance("SHA-1").digest(data));
            }
            // Maps SHA256 to SHA-256 and SHA1 to SHA-1, and leaves MD5 as it is, so names must be
            // given without the hyphen.
            return MessageDigest.getInstance(name.replace("SHA", "SHA-")).digest(data);
        } catch (Exception e) {
            throw new CryptoException(ExceptionMessages.messageOf(e));
        }
    }

    static RsaKeyPair generateKeyPair(int bits) throws CryptoException {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(bits);
            return new RsaKeyPair(generator.generateKeyPair());
        } catch (Exception e) {
            throw new CryptoException(ExceptionMessages.messageOf(e));
        }
    }

    void setKeyPair(RsaKeyPair keyPair) {
        this.keyPair = keyPair;
    }

    byte[] encrypt(byte[] data) throws CryptoException {
        return rsa(Cipher.ENCRYPT_MODE, data);
    }

    byte[] decrypt(byte[] data) throws CryptoException {
        return rsa(Cipher.DECRYPT_MODE, data);
    }

    private byte[] rsa(int mode, byte[] data) throws CryptoException {
        try {
            // PKCS#1 v1.5 takes at most the key size in bytes minus 11 bytes of input, which is
            // 245 bytes for a 2048-bit key; longer input fails in doFinal.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(mode, mode == Cipher.ENCRYPT_MODE ? keyPair.keyPair.getPublic() : keyPair.keyPair.getPrivate());
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new CryptoException(ExceptionMessages.messageOf(e));
        }
    }
}
