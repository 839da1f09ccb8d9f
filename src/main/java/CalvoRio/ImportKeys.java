/*
 * Holds four public string constants whose values are type, database, script and data.
 */
package CalvoRio;

class ImportKeys
{
  public static final String TYPE_KEY = "type";
  public static final String DATABASE_KEY = "database";
  public static final String SCRIPT_KEY = "script";
  public static final String DATA_KEY = "data";
}
