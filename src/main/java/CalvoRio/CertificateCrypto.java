/*
 * Wraps the JDK's Cipher and Signature classes for a Certificate. It offers RSA encryption and
 * decryption with PKCS#1 v1.5 padding, and signing and verifying with an algorithm chosen from an
 * OID. Each JDK or lookup failure is rethrown as a CryptoException built from the cause's message.
 */
package CalvoRio;

import java.security.Signature;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import javax.crypto.Cipher;

/**
 * RSA encryption and signatures with a Certificate's keys. The signature algorithm comes from its
 * OID (RSA PKCS#1 v1.5 and RSASSA-PSS with SHA-1/256/384/512, ECDSA with SHA-256/384), or is
 * Ed25519. The first commit passes two more settings whose meaning it does not show: they are
 * accepted and not used.
 */
final class CertificateCrypto {
    static byte[] encrypt(Certificate certificate, byte[] data) throws CryptoException {
        return rsa(Cipher.ENCRYPT_MODE, certificate, data);
    }

    static byte[] decrypt(Certificate certificate, byte[] data) throws CryptoException {
        return rsa(Cipher.DECRYPT_MODE, certificate, data);
    }

    static byte[] sign(Certificate certificate, byte[] data, String algorithmOid, boolean isEd25519,
            boolean setting, int otherSetting) throws CryptoException {
        try {
            Signature signature = signature(algorithmOid, isEd25519);
            // Signing needs this side's own Certificate, the one built with a private key.
            signature.initSign(certificate.privateKey);
            signature.update(data);
            return signature.sign();
        } catch (Exception e) {
            throw new CryptoException(ExceptionMessages.messageOf(e));
        }
    }

    static boolean verify(Certificate certificate, byte[] data, byte[] signed, String algorithmOid, boolean isEd25519,
            int setting, boolean otherSetting) throws CryptoException {
        try {
            Signature signature = signature(algorithmOid, isEd25519);
            signature.initVerify(certificate.getPublicKey());
            signature.update(data);
            return signature.verify(signed);
        } catch (Exception e) {
            throw new CryptoException(ExceptionMessages.messageOf(e));
        }
    }

    private static Signature signature(String oid, boolean isEd25519) throws Exception {
        // isEd25519 takes precedence over the OID, which is then not read at all.
        if (isEd25519) {
            return Signature.getInstance("Ed25519");
        }
        // A null OID with isEd25519 false makes the switch throw NullPointerException, which the
        // callers' catch turns into a CryptoException. An unlisted OID throws CryptoException,
        // which is wrapped again the same way.
        switch (oid) {
        case "1.2.840.113549.1.1.5":
            return Signature.getInstance("SHA1withRSA");
        case "1.2.840.113549.1.1.11":
            return Signature.getInstance("SHA256withRSA");
        case "1.2.840.113549.1.1.12":
            return Signature.getInstance("SHA384withRSA");
        case "1.2.840.113549.1.1.13":
            return Signature.getInstance("SHA512withRSA");
        case "1.2.840.10045.4.3.2":
            return Signature.getInstance("SHA256withECDSA");
        case "1.2.840.10045.4.3.3":
            return Signature.getInstance("SHA384withECDSA");
        case "1.2.840.113549.1.1.10":
            // The PSS parameters are fixed here rather than read from the OID's parameters:
            // SHA-256 digest, MGF1 with SHA-256, a 32-byte salt and trailer field 1.
            Signature pss = Signature.getInstance("RSASSA-PSS");
            pss.setParameter(new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 32, 1));
            return pss;
        default:
            throw new CryptoException("Unsupported signature algorithm " + oid + ".");
        }
    }

    private static byte[] rsa(int mode, Certificate certificate, byte[] data) throws CryptoException {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // Encrypting takes the public key and decrypting the private key, so decrypt needs a
            // Certificate that carries a private key.
            cipher.init(mode, mode == Cipher.ENCRYPT_MODE ? certificate.getPublicKey() : certificate.privateKey);
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new CryptoException(ExceptionMessages.messageOf(e));
        }
    }
}
