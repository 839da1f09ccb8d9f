package CalvoRio;

/**
 * An X.500 Name (DER) as text, e.g. "CN=Test, O=Acme", as NameValueList gives it.
 */
class NameFormatter {
    public static String format(byte[] name) {
        return NameValueList.decodeToText(name, false, false);
    }
}
