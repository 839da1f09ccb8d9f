package cdata.sql;

/**
 * Typed read and write access to the properties of a connection.
 */
public interface IConnectionProperties {
   String getConnectionProperty(String name);

   boolean getConnectionPropertyAsBoolean(String name, boolean defaultValue);

   int getConnectionPropertyAsInt(String name, int defaultValue);

   void setConnectionProperty(String name, String value);

   IDataConnection connection();
}
