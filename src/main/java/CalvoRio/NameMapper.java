package CalvoRio;

/**
 * DER node base under the name the named-attribute nodes use, with the table of X.500 attribute
 * short names: lookup gives the short name of a known OID.
 */
abstract class NameMapper extends ParsedNode {
    private static final String[][] NAMES = {
        {"2.5.4.3", "CN"}, {"2.5.4.4", "SN"}, {"2.5.4.5", "SERIALNUMBER"}, {"2.5.4.6", "C"},
        {"2.5.4.7", "L"}, {"2.5.4.8", "S"}, {"2.5.4.9", "STREET"}, {"2.5.4.10", "O"},
        {"2.5.4.11", "OU"}, {"2.5.4.12", "T"}, {"2.5.4.42", "G"}, {"2.5.4.43", "I"},
        {"0.9.2342.19200300.100.1.25", "DC"}, {"0.9.2342.19200300.100.1.1", "UID"},
        {"1.2.840.113549.1.9.1", "E"}};

    /** The short name of oid, or null when it is not a known attribute. */
    public static String lookup(String oid) {
        for (String[] pair : NAMES) {
            if (pair[0].equals(oid)) {
                return pair[1];
            }
        }
        return null;
    }

    /** The OID of a short name (case ignored); anything else is taken as an OID already. */
    static String oidOf(String name) {
        for (String[] pair : NAMES) {
            if (pair[1].equalsIgnoreCase(name.trim())) {
                return pair[0];
            }
        }
        return name.trim();
    }
}
