/*
 * Each lookup is a plain switch from an id to a display name; any other id is shown as Unknown
 * with its number, such as Unknown (20).
 */
package CalvoRio;

/**
 * Names of the OpenPGP public-key and hash algorithm ids (RFC 4880 9.1, 9.4), and hex dumps.
 */
class CryptoFormatter {
    public static String publicKeyAlgorithmName(int id) {
        switch (id) {
            case 1: return "RSA (Encrypt or Sign)";
            case 2: return "RSA Encrypt-Only";
            case 3: return "RSA Sign-Only";
            case 16: return "Elgamal (Encrypt-Only)";
            case 17: return "DSA";
            case 18: return "ECDH";
            case 19: return "ECDSA";
            case 22: return "EdDSA";
            default: return "Unknown (" + id + ")";
        }
    }

    public static String hashAlgorithmName(int id) {
        switch (id) {
            case 1: return "MD5";
            case 2: return "SHA1";
            case 3: return "RIPEMD160";
            case 8: return "SHA256";
            case 9: return "SHA384";
            case 10: return "SHA512";
            case 11: return "SHA224";
            default: return "Unknown (" + id + ")";
        }
    }

    /** Appends the first length bytes of data as upper-case hex. */
    public static void appendHex(byte[] data, int length, AsnType.Output output) {
        // Arrays.copyOf cuts data to length bytes, or pads it with zero bytes when length is
        // greater, so length 4 over a 2-byte array prints those two bytes and then two zero bytes.
        output.append(StringUtil2.toHex(java.util.Arrays.copyOf(data, length)).toUpperCase());
    }
}
