package cdata.sql;

/**
 * Capabilities of a real-database access. SqlCap lists the statement kinds it can run (null means
 * every kind); IsCDataDriver marks the vendor's own drivers; RunCallStatementAsQuery runs a CALL as
 * a plain query. A JDBC connection supports transactions unless the access says otherwise; string
 * lengths are checked against the target column sizes in a transfer unless CheckColumnSize is off.
 */
public class RealDbOption {
   public String[] SqlCap;
   public boolean IsCDataDriver;
   public boolean RunCallStatementAsQuery;
   public boolean SupportTransaction = true;
   public boolean CheckColumnSize = true;

   public boolean checkColumnSize() {
      return CheckColumnSize;
   }
}
