package CalvoRio;

/**
 * Helpers of the CMS message readers.
 */
class CmsUtil {
    /** True when the bytes are not DER (which starts with a SEQUENCE tag) but Base64 text. */
    public static boolean needsDecoding(byte[] data, int offset, int length) {
        return length > 0 && data[offset] != 0x30;
    }

    /** The name of a content encryption algorithm; RC2 with its key size, an unknown OID as it is. */
    public static String algorithmName(String oid, int rc2KeyBits) {
        switch (oid) {
            case "1.3.14.3.2.7":
                return "DES";
            case "1.2.840.113549.3.7":
                return "3DES";
            case "1.2.840.113549.3.2":
                return "RC2-" + rc2KeyBits;
            case "2.16.840.1.101.3.4.1.2":
                return "AES128";
            case "2.16.840.1.101.3.4.1.22":
                return "AES192";
            case "2.16.840.1.101.3.4.1.42":
                return "AES256";
            case "2.16.840.1.101.3.4.1.6":
                return "AES128GCM";
            case "2.16.840.1.101.3.4.1.26":
                return "AES192GCM";
            case "2.16.840.1.101.3.4.1.46":
                return "AES256GCM";
            default:
                return oid;
        }
    }
}
