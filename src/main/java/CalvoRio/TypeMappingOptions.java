/*
 * Holds flags for which value types are mapped, plus naming and filtering settings, all public and
 * mutable. Every map flag starts true. applyTypeNames turns off the ones named in a
 * comma-separated list, and disableMappings turns off all nine.
 */
package CalvoRio;

public class TypeMappingOptions
{
  /**
   * Each map flag says whether that type is mapped; the methods below only ever clear them, never
   * set them.
   */
  public boolean mapBoolean = true;
  public boolean mapCurrency = true;
  public boolean mapDate = true;
  public boolean mapDateTime = true;
  public boolean mapTime = true;
  public boolean mapDouble = true;
  public boolean mapInteger = true;
  public boolean mapLong = true;  
  public boolean preferNative = false;
  public boolean mapOther = true;
  public boolean strict = false;
  public boolean useDefaults = false;
  public String prefix = "";
  /**
   * Start as empty arrays, not null.
   */
  public String[] includeTypes = new String[0];
  public String[] excludeTypes = new String[0];
  public boolean useCache = true;
  public boolean verbose = false;
  public String separator = ".";

  /**
   * Same as a new instance except that useDefaults is true.
   */
  public static TypeMappingOptions createDefaults()
  {
    TypeMappingOptions options = new TypeMappingOptions();

    options.useDefaults = true;

    return options;
  }

  public void applyTypeNames(String typeNames)
  {
    // Null or empty input changes nothing.
    if (!StringUtil.isNullOrEmpty(typeNames))
    {
      for (String curTypeName : StringUtil.splitByChar(typeNames, ','))
      {
        // Matching is case-insensitive and unknown names are ignored; e.g. "Int,timestamp,foo"
        // clears only mapInteger and mapDateTime.
        if (StringUtil.equalsIgnoreCase("bool", curTypeName) || StringUtil.equalsIgnoreCase("boolean", curTypeName))
          this.mapBoolean = false;
        else if (StringUtil.equalsIgnoreCase("currency", curTypeName))
          this.mapCurrency = false;
        else if (StringUtil.equalsIgnoreCase("date", curTypeName))
          this.mapDate = false;
        else if (StringUtil.equalsIgnoreCase("datetime", curTypeName) || StringUtil.equalsIgnoreCase("timestamp", curTypeName))
          this.mapDateTime = false;
        else if (StringUtil.equalsIgnoreCase("time", curTypeName))
          this.mapTime = false;
        else if (StringUtil.equalsIgnoreCase("double", curTypeName))
          this.mapDouble = false;
        else if (StringUtil.equalsIgnoreCase("int", curTypeName) || StringUtil.equalsIgnoreCase("integer", curTypeName) || StringUtil.equalsIgnoreCase("int32", curTypeName))
          this.mapInteger = false;
        else if (StringUtil.equalsIgnoreCase("long", curTypeName) || StringUtil.equalsIgnoreCase("bigint", curTypeName) || StringUtil.equalsIgnoreCase("int64", curTypeName))
          this.mapLong = false;         
        else if (StringUtil.equalsIgnoreCase("other", curTypeName))
          this.mapOther = false;
      }
    }
  }

  /**
   * preferNative, strict, useDefaults and the other non-map settings are left as they are.
   */
  public void disableMappings()
  {
    this.mapBoolean = false;
    this.mapCurrency = false;
    this.mapDate = false;
    this.mapDateTime = false;
    this.mapTime = false;
    this.mapDouble = false;
    this.mapInteger = false;
    this.mapLong = false;    
    this.mapOther = false;
  }
}
