package CalvoRio;

import cdata.sql.IDataAccess;
import cdata.sql.IDataConnection;

/**
 * A data access at the provider level, below the engine: the driver's own access to the service,
 * which answers the system tables itself. AbstractDriverAccess is one. The engine does not
 * intercept metadata queries bound for such an access.
 */
public interface ProviderDataAccess extends IDataAccess {
    /**
     * The connection the access works for.
     */
    IDataConnection getConnection();
}
