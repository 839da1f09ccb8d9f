package CalvoRio;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The TLS pseudo-random functions: length bytes made from a secret and a seed (the label
 * followed by the seed proper). TLS 1.0 and 1.1 XOR P_MD5 and P_SHA1 over the two halves of
 * the secret (RFC 2246 5); TLS 1.2 uses P_SHA256 or P_SHA384 (RFC 5246 5); SSL 3.0 chains MD5
 * over SHA-1 of 'A', 'BB', 'CCC'... with the secret and seed.
 */
final class TlsPrf {
    static byte[] computeSha256(byte[] seed, byte[] secret, int length) throws CryptoException {
        return pHash("HmacSHA256", secret, seed, length);
    }

    static byte[] computeSha384(byte[] seed, byte[] secret, int length) throws CryptoException {
        return pHash("HmacSHA384", secret, seed, length);
    }

    static byte[] computeMd5Sha1(byte[] seed, byte[] secret, int length) throws CryptoException {
        int half = (secret.length + 1) / 2;
        byte[] md5 = pHash("HmacMD5", java.util.Arrays.copyOfRange(secret, 0, half), seed, length);
        byte[] sha1 = pHash("HmacSHA1", java.util.Arrays.copyOfRange(secret, secret.length - half, secret.length), seed, length);
        for (int i = 0; i < length; i++) {
            md5[i] ^= sha1[i];
        }
        return md5;
    }

    static byte[] computeSsl3(byte[] seed, byte[] secret, int length) throws CryptoException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            for (int i = 0; out.size() < length; i++) {
                for (int j = 0; j <= i; j++) {
                    sha1.update((byte) ('A' + i));
                }
                sha1.update(secret);
                sha1.update(seed);
                md5.update(secret);
                out.write(md5.digest(sha1.digest()));
            }
            return java.util.Arrays.copyOf(out.toByteArray(), length);
        } catch (Exception e) {
            throw new CryptoException(ExceptionMessages.messageOf(e));
        }
    }

    private static byte[] pHash(String algorithm, byte[] secret, byte[] seed, int length) throws CryptoException {
        try {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(secret.length == 0 ? new byte[1] : secret, algorithm));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] a = seed;
            while (out.size() < length) {
                a = mac.doFinal(a);
                mac.update(a);
                out.write(mac.doFinal(seed));
            }
            return java.util.Arrays.copyOf(out.toByteArray(), length);
        } catch (Exception e) {
            throw new CryptoException(ExceptionMessages.messageOf(e));
        }
    }
}
