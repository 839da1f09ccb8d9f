/*
 * Collects Kerberos settings from a connection into a property map and applies them to an HTTP
 * connection. Each listed property is copied only when it has a non-empty value, except the ticket
 * cache, which can fall back to a path read through CacheConfigReader.
 */
package CalvoRio;

import cdata.sql.IDataConnection;

public class KerberosAuth {
    /**
     * Properties are looked up exactly as spelled here; only the ticket cache entry is matched
     * case-insensitively.
     */
    public static final String[] KERBEROS_PROPERTIES = {"kerberosspn", "kerberosuser", "kerberostoken", "kerberoskeytabfile", "KerberosKDC", "KerberosKDCPort", "KerberosRealm", "KerberosTicketCache", "KerberosServiceKDC", "KerberosServiceKDCPort", "KerberosServiceRealm", "KerberosUseTCP", "KerberosCNameLookup", "KerberosEncryptionTypes", "KerberosIntermediateRealms", "KerberosIntermediateKDCHosts", "KerberosIntermediateKDCPorts", "KerberosForwardable"};

    public static void addKerberosProperties(PropertyMap props, IDataConnection dataConn) throws CacheMissException {
        for (String property : KERBEROS_PROPERTIES) {
            if (StringUtils.equalsIgnoreCase(property, "KerberosTicketCache")) {
                addTicketCache(props, dataConn);
            } else if (!StringUtils.isNullOrEmpty(dataConn.getConnectionProperty(property))) {
                props.put(property, dataConn.getConnectionProperty(property));
            }
        }
    }

    /**
     * The map is built fresh on each call and filled only from connProps before it is handed to
     * httpConn.
     */
    public static void applyKerberos(HttpConnection httpConn, ConnectionContext connProps) throws CacheMissException {
        PropertyMap kerberosProps = PropertyMapFactory.create();
        addKerberosProperties(kerberosProps, connProps);
        httpConn.applyProperties(kerberosProps);
    }

    // Falls back to the KRB5CCNAME environment setting when no ticket cache is configured.
    private static void addTicketCache(PropertyMap props, IDataConnection dataConn) throws CacheMissException {
        // A configured ticket cache always takes precedence over the KRB5CCNAME fallback.
        if (!StringUtils.isNullOrEmpty(dataConn.getConnectionProperty("KerberosTicketCache"))) {
            props.put("KerberosTicketCache", dataConn.getConnectionProperty("KerberosTicketCache"));
            return;
        }
        String ticketCache = CacheConfigReader.readValue("KRB5CCNAME", null, dataConn.getLogger());
        // The fallback path is used only when it is non-empty and names an existing file;
        // otherwise no ticket cache entry is added.
        if (!StringUtils.isNullOrEmpty(ticketCache) && StringUtils.fileExists(ticketCache)) {
            props.put("KerberosTicketCache", ticketCache);
        }
    }
}
