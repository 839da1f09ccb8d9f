package cdata.sql;

/**
 * Read access to the extra key/value pairs an info object carries. Keys are compared ignoring
 * case.
 */
public interface IExtraInfo {
   String getExtraInfo(String key);

   String[] listExtraInfoNames();
}
