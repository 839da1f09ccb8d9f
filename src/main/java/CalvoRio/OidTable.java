package CalvoRio;

import java.util.Hashtable;

/**
 * Tables of labels by OID.
 */
class OidTable {
    public static void register(Hashtable table, String oid, String label) {
        table.put(oid, label);
    }
}
