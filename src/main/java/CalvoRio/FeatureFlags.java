package CalvoRio;

/**
 * Numbered behaviour switches of the script engine. Every switch is on in this build; 5 lets the
 * name * match attributes of any namespace.
 */
public class FeatureFlags
{
  public static boolean isEnabled(int flag)
  {
    return true;
  }
}
