package CalvoRio;

/**
 * Names of the features a runtime may lack, asked with StringUtil2.isAvailable.
 */
public class Features {
  /**
   * Detecting the firewall settings of the system, missing on Android.
   */
  public static final String FIREWALL_AUTODETECT = "FirewallAutoDetect";
}
