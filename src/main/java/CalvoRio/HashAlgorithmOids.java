/*
 * Maps hash names to object identifiers and back through one pair table, and throws a
 * ConfigException for any name or identifier not in it.
 */
package CalvoRio;

/**
 * Hash algorithm names (as HashUtil takes them) and their object identifiers.
 */
class HashAlgorithmOids {
    private static final String[][] OIDS = {
        {"md5", "1.2.840.113549.2.5"}, {"sha1", "1.3.14.3.2.26"}, {"sha224", "2.16.840.1.101.3.4.2.4"},
        {"sha256", "2.16.840.1.101.3.4.2.1"}, {"sha384", "2.16.840.1.101.3.4.2.2"},
        {"sha512", "2.16.840.1.101.3.4.2.3"}};

    public static String toOid(String name) {
        // Lowercasing and dropping hyphens turns "SHA-256" into "sha256", so both spellings find
        // the same pair.
        String key = name.toLowerCase().replace("-", "");
        for (String[] pair : OIDS) {
            if (pair[0].equals(key)) {
                return pair[1];
            }
        }
        throw new ConfigException("Unsupported hash algorithm " + name);
    }

    public static String toName(String oid) {
        for (String[] pair : OIDS) {
            // Gives the table's own spelling, so "SHA-256" comes back from a round trip as
            // "sha256".
            if (pair[1].equals(oid)) {
                return pair[0];
            }
        }
        throw new ConfigException("Unsupported hash algorithm " + oid);
    }
}
