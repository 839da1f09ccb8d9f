/*
 * Mutable holder for connection and query parameters, held as strings apart from a byte array, a
 * count, an SSL flag and a column list. Setters store what they are given without checks and
 * getters return it, so validation is left to callers. Only code in the same package can create an
 * instance.
 */
package CalvoRio;

import java.util.Vector;

public class ConnectionSettings2
{
    ConnectionSettings2()
    {
    }

    /**
     * Starts as ByteConstants.DEFAULT_BYTES rather than null; getData hands back the stored array
     * itself, so changes made by a caller reach this object.
     */
    private byte[] data = ByteConstants.DEFAULT_BYTES;
    /**
     * count starts at 0 and the text fields as empty strings, so unset values read as 0 or ""
     * rather than null unless a setter is passed null.
     */
    private int count = 0;
    private String host = "";
    private String user = "";
    private String password = "";
    private String database = "";
    private String schema = "";
    private String catalog = "";
    private String driver = "";
    private String url = "";
    private String charset = "";
    private String timeout = "";
    private String locale = "";
    private String trace = "";
    private String logFile = "";
    private boolean ssl = false;
    private String query = "";
    private String label = "";
    /**
     * Raw Vector whose element type is not fixed here.
     */
    private Vector columns = new Vector();

    public String getQuery() { return this.query; }

    public void setQuery(String value) {
        this.query = value;
    }

    public String getLabel() { return this.label; }

    public void setLabel(String value)
    {
        this.label = value;
    }

    public byte[] getData()
    {
        return this.data;
    }

    public void setData(byte[] value)
    {
        // Stores the result of StringUtil.copyBytes rather than the argument itself, unlike every
        // other setter.
        this.data = StringUtil.copyBytes(value);
    }

    public String getHost()
    {
        return this.host;
    }

    public void setHost(String value)
    {
        this.host = value;
    }

    public String getUser()
    {
        return this.user;
    }

    public void setUser(String value)
    {
        this.user = value;
    }

    public Vector getColumns()
    {
        return this.columns;
    }

    public void setColumns(Vector value)
    {
        // The caller's Vector is kept by reference and getColumns returns that same instance, so
        // edits on either side are shared.
        this.columns = value;
    }

    public String getPassword()
    {
        return this.password;
    }

    public void setPassword(String value)
    {
        this.password = value;
    }

    public String getDatabase()
    {
        return this.database;
    }

    public void setDatabase(String value)
    {
        this.database = value;
    }

    public String getSchema()
    {
        return this.schema;
    }

    public void setSchema(String value)
    {
        this.schema = value;
    }

    public String getCatalog()
    {
        return this.catalog;
    }

    public void setCatalog(String value)
    {
        this.catalog = value;
    }

    public String getDriver()
    {
        return this.driver;
    }

    public void setDriver(String value)
    {
        this.driver = value;
    }

    public int getCount()
    {
        return this.count;
    }

    public void setCount(int value)
    {
        this.count = value;
    }

    public String getCharset()
    {
        return this.charset;
    }

    public void setCharset(String value)
    {
        this.charset = value;
    }

    public String getUrl()
    {
        return this.url;
    }

    public void setUrl(String value)
    {
        this.url = value;
    }

    public String getTimeout()
    {
        return this.timeout;
    }

    public void setTimeout(String value)
    {
        this.timeout = value;
    }

    public String getLocale()
    {
        return this.locale;
    }

    public void setLocale(String value)
    {
        this.locale = value;
    }

    public String getLogFile()
    {
        return this.logFile;
    }

    public void setLogFile(String value)
    {
        this.logFile = value;
    }

    public String getTrace()
    {
        return this.trace;
    }

    public void setTrace(String value)
    {
        this.trace = value;
    }

    public boolean isSsl()
    {
        return this.ssl;
    }

    public void setSsl(boolean value)
    {
        this.ssl = value;
    }
}
