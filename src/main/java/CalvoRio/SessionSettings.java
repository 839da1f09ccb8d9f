package CalvoRio;

/**
 * Per-session values held in RecordBuffer objects, plus a time, a count and nine flags.
 */
public class SessionSettings
  implements Cloneable
{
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
   * Clears the buffers in place instead of replacing them, and zeroes the counters and flags.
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
  
  public void setCatalog(String paramString)
  {
    this.catalog.setValue(paramString);
  }
  
  public String getSchema()
  {
    return this.schema.getValue();
  }
  
  public void setSchema(String paramString)
  {
    this.schema.setValue(paramString);
  }
  
  public String getUser()
  {
    return this.user.getValue();
  }
  
  public void setUser(String paramString)
  {
    this.user.setValue(paramString);
  }
  
  public String getServer()
  {
    return this.server.getValue();
  }
  
  public void setServer(String paramString)
  {
    this.server.setValue(paramString);
  }
  
  public void setDatabase(String paramString)
  {
    this.database.setValue(paramString);
  }
  
  public void setPort(String paramString)
  {
    this.port.setValue(paramString);
  }
  
  public void setCharset(String paramString)
  {
    this.charset.setValue(paramString);
  }
  
  public void setLocale(String paramString)
  {
    this.locale.setValue(paramString);
  }
  
  public String getToken()
  {
    return this.token.getValue();
  }
  
  public void setToken(String paramString)
  {
    this.token.setValue(paramString);
  }
  
  public String getSslMode()
  {
    return this.sslMode.getValue();
  }
  
  public void setSslMode(String paramString)
  {
    this.sslMode.setValue(paramString);
  }
  
  public String getTimezone()
  {
    return this.timezone.getValue();
  }
  
  public void setTimezone(String paramString)
  {
    this.timezone.setValue(paramString);
  }
  
  public long getElapsedTime()
  {
    return this.elapsedTime;
  }
  
  public void setElapsedTime(long paramLong)
  {
    this.elapsedTime = paramLong;
  }
  
  public int getCount()
  {
    return this.count;
  }
  
  public void setCount(int paramInt)
  {
    this.count = paramInt;
  }
  
  public void setFlag1(boolean paramBoolean)
  {
    this.flag1 = paramBoolean;
  }
  
  public void setFlag2(boolean paramBoolean)
  {
    this.flag2 = paramBoolean;
  }
  
  public void setFlag3(boolean paramBoolean)
  {
    this.flag3 = paramBoolean;
  }
  
  public void setFlag4(boolean paramBoolean)
  {
    this.flag4 = paramBoolean;
  }
  
  public void setFlag5(boolean paramBoolean)
  {
    this.flag5 = paramBoolean;
  }
  
  public void setFlag6(boolean paramBoolean)
  {
    this.flag6 = paramBoolean;
  }
  
  public void setFlag7(boolean paramBoolean)
  {
    this.flag7 = paramBoolean;
  }
  
  public void setFlag8(boolean paramBoolean)
  {
    this.flag8 = paramBoolean;
  }
  
  public void setFlag9(boolean paramBoolean)
  {
    this.flag9 = paramBoolean;
  }
  
  /**
   * Object.clone is shallow, so a clone shares the same RecordBuffer objects as its source.
   * Setting or clearing a string value on one copy changes both. elapsedTime, count and the flags
   * are copied and stay independent.
   */
  @Override
  public Object clone()
    throws CloneNotSupportedException
  {
    return super.clone();
  }
}
