/*
 * Stores option values in a map keyed by DbOptions and reads them back through typed getters.
 * Writes through config() keep the first value: a later value for the same key is dropped until
 * clear() empties the map. Each getter returns the stored value only when its runtime type
 * matches. Otherwise, or when the key is absent, the caller's default is returned. copy() merges
 * another builder's entries and overwrites existing keys.
 */
package cdata.sql;

import CalvoRio.StringUtil2;

import java.util.Enumeration;
import java.util.HashMap;

public class DbOptionBuilder
{
  private HashMap<DbOptions, Object> configValues = new HashMap<DbOptions, Object>();
  
  /**
   * For example, config(X, "a").config(X, "b") leaves X as "a".
   */
  public DbOptionBuilder config(DbOptions config, Object value)
  {
    setConfigIfAbsent(config, value);
    return this;
  }
  
  public String getConfigAsString(DbOptions config)
  {
    return getConfigAsString(config, "");
  }
  
  /**
   * A String[] is joined with commas. Any other type, such as a Boolean, gives the default rather
   * than its text form.
   */
  public String getConfigAsString(DbOptions config, String defaultValue)
  {
    Object value = getConfig(config);
    if ((value instanceof String)) {
      return (String)value;
    }
    if ((value instanceof String[])) {
      return StringUtil2.join(",", (String[])value, true);
    }
    return defaultValue;
  }
  
  public String[] getConfigAsStringArray(DbOptions config)
  {
    return getConfigAsStringArray(config, new String[0]);
  }
  
  public String[] getConfigAsStringArray(DbOptions config, String[] defaultValue)
  {
    Object value = getConfig(config);
    if ((value instanceof String[])) {
      return (String[])value;
    }
    return defaultValue;
  }
  
  public boolean getConfigAsBoolean(DbOptions config)
  {
    return getConfigAsBoolean(config, false);
  }
  
  public boolean getConfigAsBoolean(DbOptions config, boolean defaultValue)
  {
    Object value = getConfig(config);
    if ((value instanceof Boolean)) {
      return ((Boolean)value).booleanValue();
    }
    return defaultValue;
  }
  
  public int getConfigAsInteger(DbOptions config)
  {
    // Returns -1 when the key is absent or holds a non-Integer such as a Long.
    return getConfigAsInteger(config, -1);
  }
  
  public int getConfigAsInteger(DbOptions config, int defaultValue)
  {
    Object value = getConfig(config);
    if ((value instanceof Integer)) {
      return ((Integer)value).intValue();
    }
    return defaultValue;
  }
  
  public Object getConfigAsObject(DbOptions config)
  {
    return getConfig(config);
  }
  
  /**
   * Falls back both when the key is absent and when it maps to null.
   */
  public Object getConfigAsObject(DbOptions config, Object defaultValue)
  {
    Object value = getConfig(config);
    if (value == null) {
      return defaultValue;
    }
    return value;
  }
  
    public void clear()
  {
    this.configValues.clear();
  }
  
  /**
   * Unlike config(), this uses put, so the other builder's values replace existing ones, while
   * keys only this builder has are kept.
   */
  public void copy(DbOptionBuilder optionBuilder)
  {
    Enumeration e = StringUtil2.keys(optionBuilder.configValues);
    while (e.hasMoreElements())
    {
      DbOptions config = (DbOptions)e.nextElement();
      this.configValues.put(config, optionBuilder.configValues.get(config));
    }
  }
  
  private void setConfigIfAbsent(DbOptions config, Object value)
  {
    if (!this.configValues.containsKey(config)) {
      this.configValues.put(config, value);
    }
  }
  
  private Object getConfig(DbOptions config)
  {
    if (this.configValues.containsKey(config)) {
      return this.configValues.get(config);
    }
    return null;
  }
}
