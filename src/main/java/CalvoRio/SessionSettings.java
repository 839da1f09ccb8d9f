/*
 * Mutable holder of per-session connection settings, each string kept in its own RecordBuffer,
 * plus an elapsed time, a counter and nine boolean flags. The constructor calls reset(), so a new
 * instance starts with every buffer cleared, time and counter at zero and all flags false. Getters
 * and setters delegate to the buffers. clone() is shallow, so a copy shares its RecordBuffer
 * objects with the source.
 */
package CalvoRio;

public class SessionSettings
  implements Cloneable
{
  /**
   * Buffers are created once and never replaced; reset() and the setters work on these same
   * instances.
   */
  private RecordBuffer catalog = new RecordBuffer();
  private RecordBuffer schema = new RecordBuffer();
  private RecordBuffer user = new RecordBuffer();
  private RecordBuffer server = new RecordBuffer();
  private RecordBuffer database = new RecordBuffer();
  private RecordBuffer port = new RecordBuffer();
  private RecordBuffer charset = new RecordBuffer();
  private RecordBuffer locale = new RecordBuffer();
  private RecordBuffer token = new RecordBuffer();
  private RecordBuffer sslMode = new RecordBuffer();
  private RecordBuffer timezone = new RecordBuffer();
  
  private long elapsedTime;
  
  private int count;
  
  /**
   * The flags have only setters here and are cleared by reset().
   */
  private boolean flag1;
  private boolean flag2;
  private boolean flag3;
  private boolean flag4;
  private boolean flag5;
  private boolean flag6;
  private boolean flag7;
  private boolean flag8;
  private boolean flag9;
  
  public SessionSettings()
  {
    reset();
  }
  
  /**
   * Clears the buffers in place rather than creating new ones, so calling it on a cloned instance
   * also clears the original's buffers.
   */
  public void reset()
  {
    this.elapsedTime = 0L;
    this.count = 0;
    this.catalog.clear();
    this.schema.clear();
    this.user.clear();
    this.server.clear();
    this.database.clear();
    this.port.clear();
    this.charset.clear();
    this.locale.clear();
    this.token.clear();
    this.sslMode.clear();
    this.timezone.clear();
    this.flag1 = false;
    this.flag2 = false;
    this.flag3 = false;
    this.flag4 = false;
    this.flag5 = false;
    this.flag6 = false;
    this.flag7 = false;
    this.flag8 = false;
    this.flag9 = false;
  }
  
  public String getCatalog()
  {
    return this.catalog.getValue();
  }
  
  public void setCatalog(String catalog)
  {
    this.catalog.setValue(catalog);
  }
  
  public String getSchema()
  {
    return this.schema.getValue();
  }
  
  public void setSchema(String schema)
  {
    this.schema.setValue(schema);
  }
  
  public String getUser()
  {
    return this.user.getValue();
  }
  
  public void setUser(String user)
  {
    this.user.setValue(user);
  }
  
  public String getServer()
  {
    return this.server.getValue();
  }
  
  public void setServer(String server)
  {
    this.server.setValue(server);
  }
  
  /**
   * database, port, charset and locale have setters but no getters in this class.
   */
  public void setDatabase(String database)
  {
    this.database.setValue(database);
  }
  
  public void setPort(String port)
  {
    this.port.setValue(port);
  }
  
  public void setCharset(String charset)
  {
    this.charset.setValue(charset);
  }
  
  public void setLocale(String locale)
  {
    this.locale.setValue(locale);
  }
  
  public String getToken()
  {
    return this.token.getValue();
  }
  
  public void setToken(String token)
  {
    this.token.setValue(token);
  }
  
  public String getSslMode()
  {
    return this.sslMode.getValue();
  }
  
  public void setSslMode(String sslMode)
  {
    this.sslMode.setValue(sslMode);
  }
  
  public String getTimezone()
  {
    return this.timezone.getValue();
  }
  
  public void setTimezone(String timezone)
  {
    this.timezone.setValue(timezone);
  }
  
  /**
   * elapsedTime and count are plain fields, not buffers, so clone copies them by value.
   */
  public long getElapsedTime()
  {
    return this.elapsedTime;
  }
  
  public void setElapsedTime(long elapsedTime)
  {
    this.elapsedTime = elapsedTime;
  }
  
  public int getCount()
  {
    return this.count;
  }
  
  public void setCount(int count)
  {
    this.count = count;
  }
  
  public void setFlag1(boolean value)
  {
    this.flag1 = value;
  }
  
  public void setFlag2(boolean value)
  {
    this.flag2 = value;
  }
  
  public void setFlag3(boolean value)
  {
    this.flag3 = value;
  }
  
  public void setFlag4(boolean value)
  {
    this.flag4 = value;
  }
  
  public void setFlag5(boolean value)
  {
    this.flag5 = value;
  }
  
  public void setFlag6(boolean value)
  {
    this.flag6 = value;
  }
  
  public void setFlag7(boolean value)
  {
    this.flag7 = value;
  }
  
  public void setFlag8(boolean value)
  {
    this.flag8 = value;
  }
  
  public void setFlag9(boolean value)
  {
    this.flag9 = value;
  }
  
  /**
   * Object.clone copies field values: the primitives and flags become independent in the copy, but
   * the eleven RecordBuffer fields point to the same objects, so a setter or reset() called on
   * either instance affects both.
   */
  @Override
  public Object clone()
    throws CloneNotSupportedException
  {
    return super.clone();
  }
}
