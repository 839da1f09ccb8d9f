package cdata.sql;

import java.util.Hashtable;

/**
 * A data access over a real database reached through a JDBC driver.
 */
public interface IRealDbDataAccess extends IDataAccess {
   RealDbOption getRealDbOptions();

   String getDataAccessName();

   Hashtable getDriverProperties();

   String getUserConnectionId();

   void setRetrieveColumnsOptions(int option);

   void setCustomizedLogger(Object customizedLogger);

   IRealDbBulkCopy createBulkCopy(int parameterValue, int valueIn);
}
